/*
 * UI callbacks through which the avatar upload reports progress and completion.
 */
package com.meldevo.avatar;

public interface AvatarSendListener {

    void setSendProgress(int strId);

    void finishSending();

    void hideSending();

    void showSending();
}
