package com.meldevo.beam;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.technologyservices.cme.R;

import java.util.Timer;

// Called when "OK" is pressed on alert dialog box.
class ProbesStartListener implements DialogInterface.OnClickListener {
    final ProbesProgressActivity activity;

    ProbesStartListener(ProbesProgressActivity progressActivity) {
        activity = progressActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shows a non-cancelable wait dialog; after 2000 ms, DelayedFinishTask saves the results
        // and closes the screen.
        ProgressDialog progressDialog = new ProgressDialog(activity.activity);
        progressDialog.show();
        progressDialog.setMessage(activity.getResources().getString(R.string.beam_settings_probes_prog_msg_progress));
        progressDialog.setCancelable(false);
        // The task runs on the Timer's thread, not the UI thread.
        new Timer().schedule(new DelayedFinishTask(this, progressDialog), 2000);
    }
}
