/*
 * Fixed set of six action constants with no fields or behavior.
 */
package com.meldevo.beam;

enum CallAction {
    ACTION_CALL_CS, ACTION_CALL_WIFI, ACTION_CALL_IMS, ACTION_VIDEO_CALL, ACTION_CHAT, ACTION_SEND_SMS
}
