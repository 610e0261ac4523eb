/*
 * Task that starts a checked video call to number from the stored activity; any exception is
 * printed and dropped, so this task reports no failure to its caller.
 */
package com.meldevo.portal.controllers;

import android.app.Activity;

import com.meldevo.beam.UiCommons;
import com.meldevo.utils.RunnableTask;

class DialTask extends RunnableTask {
    final VoiceCallHandler parent;
    final Activity activity;
    final String number;

    DialTask(final VoiceCallHandler parent, final Activity activity, final String number) {
        this.parent = parent;
        this.activity = activity;
        this.number = number;
    }

    @Override
    public void doRun() {
        try {
            UiCommons.startVideoCallChecked(activity, number, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
