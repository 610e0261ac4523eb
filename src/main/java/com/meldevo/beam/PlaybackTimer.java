/*
 * Countdown that keeps the recorder screen's seek bar in step with playback, setting it from the
 * media player's current position, converted by getPlayingProgress, on each tick and once more at
 * the end.
 */
package com.meldevo.beam;

import android.os.CountDownTimer;

class PlaybackTimer extends CountDownTimer {

    final AudioRecorderActivity activity;

    PlaybackTimer(AudioRecorderActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.audioSeekBar.setProgress(activity.getPlayingProgress(activity.mediaPlayer.getCurrentPosition()));
    }

    @Override
    public void onFinish() {
        activity.audioSeekBar.setProgress(activity.getPlayingProgress(activity.mediaPlayer.getCurrentPosition()));
    }
}
