/*
 * Sets IncomingFileTransferActivity to state 3 and refreshes its views, then shows the activity's
 * description of the stored error code over the refreshed screen.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Handle file transfer error.
 */
class IncomingFileTransferErrorTask extends RunnableTask {
	final IncomingFileTransferActivity activity;
	private final int errorCode;

	IncomingFileTransferErrorTask(IncomingFileTransferActivity activity, int errorCode) {
		this.activity = activity;
		this.errorCode = errorCode;
	}

	@Override
	public void doRun() {
		activity.state = 3;
		activity.refreshUI();
		String errorMsg = activity.getErrorDescription(errorCode);
		activity.showError(errorMsg);
	}
}
