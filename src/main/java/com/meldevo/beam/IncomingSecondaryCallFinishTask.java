/*
 * Task whose only work is finishing the IncomingSecondaryCallActivity it received at construction.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Finishes the activity.
 */
class IncomingSecondaryCallFinishTask extends RunnableTask {
	final IncomingSecondaryCallActivity activity;

	IncomingSecondaryCallFinishTask(IncomingSecondaryCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doRun() {
		activity.finish();
	}
}
