/*
 * Rechecks connectivity and resumes sign-in only when no dialog is showing: on Wi-Fi it restarts
 * provisioning at the phone page, on a CDMA 1xRTT connection it retries sign-in, and otherwise it
 * does nothing.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;

class SignInNetworkCheckTask extends RunnableTask {

    final SignInServiceActivity activity;

    SignInNetworkCheckTask(SignInServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        if (UiCommons.isOnWifi(activity)) {
            if (activity.dialog == null) {
                activity.onStartProvisioning(SignInServiceActivity.PAGE_PHONE);
            }
        } else if (ActivityTracker.isConnectedToCdma1xRtt(activity)) {
            if (activity.dialog == null) {
                activity.retrySignIn();
            }
        }
    }

}
