/*
 * Timer task that hides the contacts fragment's dimmed overlay. Timer tasks run off the UI thread,
 * so the work is handed to the current activity's UI thread. Nothing happens when no activity is
 * tracked.
 */
package com.meldevo.beam;

import android.view.animation.Animation;

import java.util.TimerTask;

import com.meldevo.portal.controllers.ActivityTracker;

class OverlayHideTask extends TimerTask
{
	final ContactsFragment owner;
	final Animation animation;

	OverlayHideTask(ContactsFragment owner,
			Animation animation) {
		this.owner = owner;
		this.animation = animation;
	}

	public void run() {
		if (ActivityTracker.getCurrentActivity() != null) {
			ActivityTracker.getCurrentActivity().runOnUiThread(new FadeOutRunnable2(this));
		}
	}
}
