/*
 * Countdown timer that moves the recorder dialog's seek bar to the player's current progress on
 * each tick. When the countdown ends, it stops playback if the player is still playing.
 */
package com.meldevo.beam;

import android.os.CountDownTimer;

class PlaybackProgressTimer extends CountDownTimer {

    PlaybackProgressTimer(AudioRecorderDialog owner, long millisUntilFinished, long countDownInterval) {
        super(millisUntilFinished, countDownInterval);
        this.owner = owner;
    }

    final AudioRecorderDialog owner;

    @Override
    public void onTick(long millisUntilFinished) {
        owner.seekBar.setProgress(owner.getPlayingProgress(owner.player.getCurrentPosition()));
    }

    @Override
    public void onFinish() {
        // The isPlaying check skips the stop when playback had already ended before the countdown
        // ran out.
        if (owner.player.isPlaying()) {
            owner.stopPlayingRecordAudio();
        }
    }
}
