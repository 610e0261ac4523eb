/*
 * Task whose only work is finishing the IncomingFileTransferActivity it was given at construction.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Finishes the activity.
 */
class IncomingFileTransferFinishTask extends RunnableTask {
	final IncomingFileTransferActivity activity;

	IncomingFileTransferFinishTask(IncomingFileTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doRun() {
		activity.finish();
	}
}
