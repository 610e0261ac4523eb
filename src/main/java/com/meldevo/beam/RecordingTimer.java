package com.meldevo.beam;

import android.os.CountDownTimer;

/**
 * Countdown for a recording. At the end the counter shows 0 and the recording is finished.
 */
class RecordingTimer extends CountDownTimer {
    final AudioRecorderActivity activity;

    RecordingTimer(AudioRecorderActivity audioRecorderActivity, long millis, long step) {
        super(millis, step);
        activity = audioRecorderActivity;
    }

    @Override
    public void onTick(long l) {
        activity.elapsedTicks = (int) ((l - activity.elapsedTicks) / 100);
        activity.updateCounterDisplay(activity.elapsedTicks);
    }

    @Override
    public void onFinish() {
        activity.updateCounterDisplay(0);
        activity.finishRecording(true);
    }
}
