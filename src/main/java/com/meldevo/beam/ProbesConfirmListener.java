package com.meldevo.beam;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.technologyservices.cme.R;

import java.util.Timer;

// Called when "OK" is pressed on alert dialog box.
class ProbesConfirmListener implements DialogInterface.OnClickListener {
    final ProbesProgressActivity activity;

    ProbesConfirmListener(ProbesProgressActivity progressActivity) {
        activity = progressActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same wait dialog as ProbesStartListener, but FinishAfterDelayTask closes the screen
        // after 2000 ms without saving results.
        ProgressDialog progressDialog = new ProgressDialog(activity.activity);
        progressDialog.show();
        progressDialog.setMessage(activity.getResources().getString(R.string.beam_settings_probes_prog_msg_progress));
        progressDialog.setCancelable(false);
        new Timer().schedule(new FinishAfterDelayTask(this, progressDialog), 2000);
    }
}
