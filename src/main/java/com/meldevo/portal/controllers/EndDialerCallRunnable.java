/*
 * Runnable that asks the stored activity to refresh its voice session; the activity must be a
 * DialerInCallActivity or the cast throws.
 */
package com.meldevo.portal.controllers;

import android.app.Activity;

import com.meldevo.beam.DialerInCallActivity;

class EndDialerCallRunnable implements Runnable {
    final VoiceCallHandler parent;
    final Activity activity;

    EndDialerCallRunnable(final VoiceCallHandler parent, final Activity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void run() {
        ((DialerInCallActivity) activity).refreshVoiceSession();
    }
}
