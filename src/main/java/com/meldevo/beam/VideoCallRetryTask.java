/*
 * Refreshes the call health indicator. Any Throwable is caught and printed, so it never propagates
 * to whatever runs the task.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class VideoCallRetryTask extends RunnableTask
{
	final VideoCallActivity activity;

	VideoCallRetryTask( VideoCallActivity activity )
	{
		this.activity = activity;
	}

	@Override public void doRun()
	{
		try
		{
			activity.refreshCallHealthIndicator( true );
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
}
