/*
 * Refreshes the chat activity's bottom bar when run, skipping the refresh if the activity is null
 * or finishing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ChatActivityCleanupTask extends RunnableTask
{
	final ChatActivity	activity;

	ChatActivityCleanupTask(ChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void doRun()
	{
		if (this.activity != null &&
			!this.activity.isFinishing() &&
			!this.activity.isFinishing())
		{
			this.activity.bottomBarView.refresh();
		}
	}
}
