/*
 * Single-method callback that delivers an integer result code.
 */
package com.meldevo.portal.controllers;

public interface ResultCallback {
    void onResult(int code);
}
