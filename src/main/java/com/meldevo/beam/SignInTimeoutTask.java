/*
 * Reacts to a sign-in timeout by picking a warning from the current network: on Wi-Fi the timeout
 * dialog, on a CDMA 1xRTT link the connectivity warning, and otherwise a toast.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class SignInTimeoutTask
extends RunnableTask {
    final SignInServiceActivity activity;

    SignInTimeoutTask(SignInServiceActivity act) {
        this.activity = act;
    }

    @Override
    public void doRun() {
        Log.logToSinks((Object)"SignInServiceActivity: onSignInTimeout: run");
        if (UiCommons.isOnWifi(this.activity)) {
            // Both dialogs share wifiWarningDialog; a non-null value means one is already showing,
            // so no second dialog is stacked on it.
            if (this.activity.wifiWarningDialog == null) {
                this.activity.showSignInTimeoutDialog();
            }
        } else if (ActivityTracker.isConnectedToCdma1xRtt(this.activity)) {
            Log.logToSinks((Object)"SignInServiceActivity: onSignInTimeout: wifiConnectivityWarningDialog=", this.activity.wifiWarningDialog);
            if (this.activity.wifiWarningDialog == null) {
                this.activity.showWifiConnectivityWarning();
            }
        } else {
            // The toast path does not look at the dialog field and appears on every timeout that
            // reaches it.
            BeamDialog.showSigninTimeoutToast((Context)this.activity);
        }
    }
}
