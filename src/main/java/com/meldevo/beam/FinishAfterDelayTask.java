package com.meldevo.beam;

import android.app.ProgressDialog;

import java.util.TimerTask;

/**
 * Dismisses the dialog and finishes the activity; unlike DelayedFinishTask, it saves no results.
 */
class FinishAfterDelayTask extends TimerTask {
    final ProbesConfirmListener listener;
    final ProgressDialog dialog;

    FinishAfterDelayTask(ProbesConfirmListener probesConfirmListener, ProgressDialog progressDialog) {
        listener = probesConfirmListener;
        dialog = progressDialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        listener.activity.activity.finish();
    }
}
