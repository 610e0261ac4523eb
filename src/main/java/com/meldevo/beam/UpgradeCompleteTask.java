/*
 * Ends an upgrade download on the UI handler: with the flag set it exits the app and finishes the
 * upgrade activity, otherwise it starts the intent built for the downloaded file.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class UpgradeCompleteTask extends RunnableTask {
    final UpgradeActivity activity;
    private final boolean finishOnCancel;
    private final Intent resultIntent;

    public UpgradeCompleteTask(UpgradeActivity activity, boolean finishOnCancel, Intent resultIntent) {
        super();
        this.activity = activity;
        this.finishOnCancel = finishOnCancel;
        this.resultIntent = resultIntent;
    }

    @Override
    public void doRun() {
        // DownloadUpgradeTask passes its cancelled flag here, and the intent is null in that case,
        // so it is used only on the other branch.
        if(this.finishOnCancel) {
            Log.log(new Object[]{"UpgradeActivity: triggerCancel: finish"});
            BeamApp.exitApp((Activity) this.activity);
            this.activity.finish();
        } else {
            this.activity.startActivity(this.resultIntent);
        }

    }
}
