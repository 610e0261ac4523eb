/*
 * Runs on the UI thread to show the fragment's single spinner dialog. It creates the dialog on
 * first use and reuses it afterwards, updating only the message.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * Shows the progress dialog of the settings fragment.
 */

 class ShowProgressTask extends RunnableTask {
    final SettingsFragment fragment;
    final int messageResId;
    
    ShowProgressTask(SettingsFragment fragment, int messageResId) {
        this.fragment = fragment;
        this.messageResId = messageResId;
    }

    @Override
    public void doRun() {
        // The dialog is built once per fragment and kept in progressDialog, so repeated calls do
        // not stack dialogs.
        if (fragment.progressDialog == null) {
            fragment.progressDialog = new ProgressDialog(fragment.getActivity());
            fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            fragment.progressDialog.setIndeterminate(true);
            fragment.progressDialog.setCancelable(true);
            Drawable drawable = fragment.getResources().getDrawable(R.drawable.custom_progress_bar);
            fragment.progressDialog.setIndeterminateDrawable(drawable);
        }
        fragment.progressDialog.setMessage(fragment.getString(messageResId));
        // lastProgressTime is stamped only when the dialog actually appears, and scheduleRefresh
        // uses it to keep the dialog up for at least 500 ms.
        if (!fragment.progressDialog.isShowing()) {
            fragment.progressDialog.show();
            fragment.lastProgressTime = System.currentTimeMillis();
        }
    }
}
