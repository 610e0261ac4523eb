/*
 * Calls stopRecording on whatever thread runs this task, then posts RecordingResetTask to the UI
 * thread, so the reset begins only after stopRecording has returned.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Stops recording from the AudioRecorderActivity.
 */
class StopRecordingTask extends RunnableTask {
    final AudioRecorderActivity activity;

    StopRecordingTask(AudioRecorderActivity act) {
        this.activity = act;
    }

    public void doRun() {
        activity.stopRecording();
        activity.runOnUiThread(new RecordingResetTask(this));
    }
}
