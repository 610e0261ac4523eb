/*
 * Delayed finisher for the video offer screen: when run, it finishes whatever activity the tracker
 * reports as current, but only if that is a VideoOfferActivity and abort() was not called first.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class VideoOfferAutoFinishTask extends RunnableTask {

    private boolean aborted;

    @Override
    public void doRun() {
        Log.logToSinks("VideoOfferPopupActivity: AutoFinishTask: run: abort=", aborted);
        if (!aborted) {
            Activity activity = ActivityTracker.getCurrentActivity();
            if (activity instanceof VideoOfferActivity) {
                activity.finish();
            }
        }
    }

    /**
     * The flag is never cleared, so an aborted task stays inert however late it runs.
     */
    final void abort() {
        aborted = true;
    }
}
