/*
 * Countdown timer that applies a search string to the picker's text filter only when it finishes.
 * It does no work on each tick.
 */
package com.meldevo.beam;

import android.os.CountDownTimer;

class DelayedLoadTimer extends CountDownTimer
{
	final ContactPickerFragment fragment;
	final String searchText;

	DelayedLoadTimer(ContactPickerFragment fragment,
			long millisInFuture, long countDownInterval,
			String searchText) {
		super(millisInFuture, countDownInterval);
		this.fragment = fragment;
		this.searchText = searchText;
	}

	public void onFinish() {
		// An IllegalStateException from setTextFilter is printed and kept from propagating out of
		// the timer callback.
		try {
			this.fragment.setTextFilter(this.searchText);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void onTick(long millisUntilFinished) {
	}
}
