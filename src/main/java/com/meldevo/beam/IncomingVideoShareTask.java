/*
 * Posts sound effect 8 in muted form through SoundEffectController, then sleeps 300 ms on whatever
 * thread runs the task, delaying any later work queued on that thread.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.utils.RunnableTask;

class IncomingVideoShareTask extends RunnableTask {
	final IncomingVideoShareActivity activity;

	IncomingVideoShareTask(IncomingVideoShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doRun() {
		SoundEffectController.getInstance().postMutedSound(8);
		android.os.SystemClock.sleep(300);
	}
}
