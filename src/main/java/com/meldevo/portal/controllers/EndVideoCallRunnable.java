/*
 * Runnable that asks the stored activity to refresh its voice session; the activity must be a
 * VideoCallActivity or the cast throws.
 */
package com.meldevo.portal.controllers;

import android.app.Activity;

import com.meldevo.beam.VideoCallActivity;

class EndVideoCallRunnable implements Runnable {
    final VoiceCallHandler parent;
    final Activity activity;

    EndVideoCallRunnable(final VoiceCallHandler parent, final Activity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void run() {
        ((VideoCallActivity) activity).refreshVoiceSession();
    }
}
