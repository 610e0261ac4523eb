/*
 * When run, shows the video offer dialog on the VideoCallActivity.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class VideoCallRefreshTask extends RunnableTask
{
	final VideoCallActivity activity;

	VideoCallRefreshTask( VideoCallActivity activity )
	{
		this.activity = activity;
	}

	@Override public void doRun()
	{
		activity.showVideoOfferDialog();
	}
}
