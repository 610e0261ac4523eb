/*
 * Timer callback that runs on the Timer's background thread. Unless the activity is finishing, it
 * posts an AlertDismissTask to the activity's UI handler so the dialog work happens on the main
 * thread. Exceptions are only printed.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class CallTimeoutTask extends TimerTask {
    final AlertActivity activity;
    final String message;

    public CallTimeoutTask(AlertActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            if (!activity.isFinishing()) {
                activity.uiHandler.post(new AlertDismissTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
