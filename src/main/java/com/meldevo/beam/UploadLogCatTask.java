/*
 * Uploads the activity's report through its log submitter and then through CapUrlProvider. It then
 * posts UploadCompleteTask to the UI thread with the result.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.CapUrlProvider;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class UploadLogCatTask extends RunnableTask
{
	final SubmitLogCatActivity activity;

	UploadLogCatTask(final SubmitLogCatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void doRun()
	{
		// Only the first upload sets err; a failure in the second is printed but success is still
		// reported.
		boolean err = false;
		try
		{
			activity.logSubmitter.postReport(activity, activity.reportInfo);
			Log.logToSinks("SubmitLogCatActivity: uploaded to Mantis");
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			err = true;
		}

		// Now send same report to Cap
		try 
		{
			CapUrlProvider.postDebugLog(activity, activity.reportInfo);
			Log.logToSinks("SubmitLogCatActivity: uploaded to CAP");
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		// Posted after both attempts, so the progress dialog closes once whatever happened.
		activity.runOnUiThread(new UploadCompleteTask(this, err));
	}
}
