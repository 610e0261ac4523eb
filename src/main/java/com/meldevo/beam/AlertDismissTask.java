/*
 * Runs on the UI thread after a call timeout: it clears the activity's pending call, closes the
 * connecting dialog, then shows the activation-failed dialog with the timeout task's message.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class AlertDismissTask extends RunnableTask {

    final CallTimeoutTask task;

    AlertDismissTask(CallTimeoutTask task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        this.task.activity.pendingCall = null;
        this.task.activity.dismissConnectingDialog();

        this.task.activity.showActivationFailedDialog(task.message);
    }
}
