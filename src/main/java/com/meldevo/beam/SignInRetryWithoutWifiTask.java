/*
 * Waits for a mobile data connection, then retries through the service SDK: mode 1 redoes
 * provisioning, mode 2 redoes registration, and other modes only wait. It blocks the thread it
 * runs on for up to 30 seconds while polling.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class SignInRetryWithoutWifiTask extends RunnableTask {

    final SignInServiceActivity activity;
    final long startTime;
    final int mode;

    SignInRetryWithoutWifiTask(SignInServiceActivity activity, long startTime, int mode) {
        this.activity = activity;
        this.startTime = startTime;
        this.mode = mode;
    }

    @Override
    public void doRun() {
        try {
            // Polls every 500 ms and gives up 30000 ms after startTime, not after this task began;
            // for example, a startTime already 30 s old skips the wait entirely.
            while (!ActivityTracker.isDataConnectedNotWifi(activity.getApplicationContext()) && System.currentTimeMillis() - startTime < 30000) {
                Log.logToSinks("SignInServiceActivity: triggerRetryWithoutWifi: wait for data connectivity");
                Thread.sleep(500);
            }
        } catch (Exception e) {
            // An interrupted sleep ends the wait early, and the retry below still proceeds.
            e.printStackTrace();
        }
        try {
            if (mode == 1) {
                BeamApp.getInstance().getOblafenService().getImsSdk().retryProvisioning();
                activity.onRetryStarted();
            } else if (mode == 2) {
                BeamApp.getInstance().getOblafenService().getImsSdk().retryRegistration();
                activity.onRetryStarted();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed retry, restartSignIn is posted to the activity's handler rather than
            // called on this thread.
            activity.handler.post(new SignInRetryFailedTask(this));
        }
    }

}
