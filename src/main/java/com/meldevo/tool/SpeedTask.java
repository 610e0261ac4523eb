/*
 * Timer task that asks its Tracker to recompute the request speed on each tick.
 */
package com.meldevo.tool;

import java.util.TimerTask;

class SpeedTask extends TimerTask {
	final Tracker tracker;

	SpeedTask(Tracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void run() {
		tracker.updateSpeed();
	}
}
