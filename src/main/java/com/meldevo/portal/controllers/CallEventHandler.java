/*
 * Callback set for call events: errors, videocast readiness, session changes with an int code, and
 * hang-up, answer, mute and unmute actions.
 */
package com.meldevo.portal.controllers;

import oblafen.mmtel.MMtelSession;
import oblafen.voicemail.Videocast;

public interface CallEventHandler {
    void onError(final String message);

    void onVideocastReady(final String message, final Videocast type);

    void onSessionChanged(final MMtelSession session, final int code);

    void onHangUp();

    void onAnswer();

    void onMute();

    void onUnmute();
}
