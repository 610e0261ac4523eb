/*
 * Follow-up to the recorder's completion callback, run on the UI thread. It closes the saving
 * dialog first. On success it stops the elapsed-time timer and hands the file back through
 * saveRecordedFile. On failure it shows the camera error dialog and leaves the activity open.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * When recording stopped
 */
class VideoRecorderStopTask extends RunnableTask {

    final VideoRecorderFragment fragment;
    final Activity activity;

    VideoRecorderStopTask(final VideoRecorderFragment fragment, final Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void doRun() {
        fragment.savingDialog.cancel();
        if (fragment.recordingSuccessful) {
            try {
                fragment.handler.removeCallbacks(fragment.timeUpdateTask);
            } catch (Exception ex) {
                // Any exception while removing the timer is printed, so the save below still
                // happens.
                ex.printStackTrace();
            }
            fragment.saveRecordedFile();
        } else {
            String title = fragment.getString(R.string.dialog_error);
            String errorMessage = fragment.getString(R.string.videosharehandler_cam_error);
            ActivityTracker.showAlertDialog(activity, title, errorMessage, true);
        }
    }
}
