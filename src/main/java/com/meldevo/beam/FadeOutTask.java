/*
 * Timer task that hides the picker's dimmed overlay. Timer tasks run off the UI thread, so the
 * view work is handed to the current activity's UI thread. Nothing happens when no activity is
 * tracked.
 */
package com.meldevo.beam;

import android.view.animation.Animation;

import java.util.TimerTask;

import com.meldevo.portal.controllers.ActivityTracker;

class FadeOutTask extends TimerTask
{
	final ContactPickerFragment fragment;
	final Animation animation;

	FadeOutTask(ContactPickerFragment fragment,
			Animation animation) {
		this.fragment = fragment;
		this.animation = animation;
	}

	public void run() {
		if (ActivityTracker.getCurrentActivity() != null)
			ActivityTracker.getCurrentActivity().runOnUiThread(
					new FadeOutRunnable(this));
	}
}
