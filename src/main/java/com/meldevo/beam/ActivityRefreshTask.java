/*
 * When the service is ready, reloads the activity's history on the running thread, then posts a
 * HideProgressTask to the activity's UI handler.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.RunnableTask;

class ActivityRefreshTask extends RunnableTask
{
	final BlockedListActivity activity;

	ActivityRefreshTask(BlockedListActivity blockedListActivity)
	{
		this.activity = blockedListActivity;
	}

	@Override
	public void doRun()
	{
		// If the service is not ready nothing is posted, so the progress bar stays as it is.
		if (BeamApp.isServiceReady())
		{
			activity.loadHistory();
			activity.uiHandler.post(new HideProgressTask(this));
		}
	}
}
