/*
 * Task whose only work is finishing the IncomingVideoOverVowifiActivity it received at
 * construction.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Finishes the activity.
 */
class IncomingVideoOverVowifiFinishTask extends RunnableTask {
	final IncomingVideoOverVowifiActivity activity;

	IncomingVideoOverVowifiFinishTask(IncomingVideoOverVowifiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doRun() {
		activity.finish();
	}
}
