/*
 * Deferred call to IncomingFileTransferSimpleActivity.handleError for the position captured at
 * construction, with null passed as the second argument.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Invokes the activity's error handler for the given position.
 */
class IncomingFileTransferSimpleRetryTask extends RunnableTask {
	final IncomingFileTransferSimpleActivity activity;
	final int position;

	IncomingFileTransferSimpleRetryTask(IncomingFileTransferSimpleActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void doRun() {
		activity.handleError(position, null);
	}
}
