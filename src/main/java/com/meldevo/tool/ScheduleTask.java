/*
 * Timer task that, when it fires, lets its Tracker run the callback.
 */
package com.meldevo.tool;

import java.util.TimerTask;

class ScheduleTask extends TimerTask {
	final Tracker tracker;

	ScheduleTask(Tracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void run() {
		tracker.canExecute();
	}
}
