/*
 * Closes the given ChatActivityForAlias when run; doRun only calls finish on it.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class AliasFinishTask extends RunnableTask
{
	final ChatActivityForAlias	activity;

	AliasFinishTask(ChatActivityForAlias activity)
	{
		this.activity = activity;
	}

	@Override
	public void doRun()
	{
		this.activity.finish();
	}
}
