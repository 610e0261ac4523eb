package com.meldevo.beam;

import android.app.ProgressDialog;

import java.util.TimerTask;

/**
 * Saves results before dismissing the dialog and finishing, so the save completes before the
 * screen closes.
 */
class DelayedFinishTask extends TimerTask {
    final ProbesStartListener listener;
    final ProgressDialog dialog;

    DelayedFinishTask(ProbesStartListener probesStartListener, ProgressDialog progressDialog) {
        listener = probesStartListener;
        dialog = progressDialog;
    }

    @Override
    public void run() {
        listener.activity.saveResults();
        dialog.dismiss();
        listener.activity.activity.finish();

    }
}
