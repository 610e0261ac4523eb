/*
 * Runs after a log upload to close the progress dialog and then show the error or success dialog,
 * as chosen by the failed flag.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class UploadCompleteTask extends RunnableTask
{
	final UploadLogCatTask parent;
	final boolean failed;

	UploadCompleteTask(UploadLogCatTask parent, boolean failed)
	{
		this.parent = parent;
		this.failed = failed;
	}

	@Override
	public void doRun()
	{
		// This touches dialogs, which is why UploadLogCatTask posts it to the UI thread.
		parent.activity.progressDialog.cancel();

		if (failed)
		{
			parent.activity.showErrorDialog();
		}
		else
		{
			parent.activity.showSuccessDialog();
		}
	}
}
