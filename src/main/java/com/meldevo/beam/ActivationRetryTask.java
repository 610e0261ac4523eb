/*
 * Places the AlertActivity's pending call once the connecting dialog is dismissed, and falls back
 * to a CS call if that attempt throws.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ActivationRetryTask extends RunnableTask {
    
    final AlertActivity activity;
    
    ActivationRetryTask(AlertActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        try {
            activity.dismissConnectingDialog();
            UiCommons.placeWiFiOrCsCall(activity, activity.pendingCall.uri);
        } catch (Exception e) {
            e.printStackTrace();
            UiCommons.placeCsCall(activity, activity.pendingCall.uri);
        } finally {
            // Runs in finally, so pendingCall is consumed after one attempt whether or not the
            // call went through.
            activity.pendingCall = null;
        }
    }
}
