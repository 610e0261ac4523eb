/*
 * Shows an informational alert on the audio recorder screen saying that recording failed, with
 * title and message taken from string resources and passed to the activity tracker's alert helper.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class RecordingErrorTask extends RunnableTask {

    final AudioRecorderActivity activity;

    RecordingErrorTask(AudioRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        ActivityTracker.showAlertDialog(activity,
                activity.getString(R.string.dialog_info),
                activity.getString(R.string.audio_recorder_recording_error), true);
    }

}
