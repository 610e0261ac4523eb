/*
 * Drives the audio recorder's countdown. Each tick stores (millisUntilFinished minus the previous
 * recordElapsed) divided by 100 in recordElapsed and displays it; for example, 5000 ms left with 0
 * gives 50. On finish it displays 0 and stops recording.
 */
package com.meldevo.beam;

import android.os.CountDownTimer;

class CountdownTickTimer extends CountDownTimer {
	final AudioRecorderDialog owner;

	CountdownTickTimer(AudioRecorderDialog owner, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	public void onTick(long millisUntilFinished) {
		this.owner.recordElapsed = ((int) ((millisUntilFinished - this.owner.recordElapsed) / 100L));
		this.owner.displayRecordTime(this.owner.recordElapsed);
	}

	public void onFinish() {
		this.owner.displayRecordTime(0);
		this.owner.stopRecording();
	}
}
