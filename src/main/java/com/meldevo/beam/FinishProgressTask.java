package com.meldevo.beam;

import android.app.ProgressDialog;

import java.util.TimerTask;

/**
 * Timer task that ends the progress screen; it takes the activity directly rather than through a
 * listener.
 */
class FinishProgressTask extends TimerTask {
    final ProbesProgressActivity activity;
    final ProgressDialog dialog;

    FinishProgressTask(ProbesProgressActivity progressActivity, ProgressDialog progressDialog) {
        activity = progressActivity;
        dialog = progressDialog;
    }

    @Override
    public void run() {
        // Remove progress spinner and close the screen.
        dialog.dismiss();
        activity.activity.finish();
    }
}
