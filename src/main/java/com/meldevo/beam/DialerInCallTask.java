package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Runnable task to bring up the in-call dialer.
 */
class DialerInCallTask extends RunnableTask
{
	final VideoCallActivity activity;

	DialerInCallTask( VideoCallActivity activity )
	{
		this.activity = activity;
	}

	@Override public void doRun()
	{
		DialerInCallActivity.launch( activity );
	}
}
