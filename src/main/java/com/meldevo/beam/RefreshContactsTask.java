/*
 * Calls UiCommons.attachClickListener with the activity that ActivityTracker reports as current,
 * not the fragment's own activity, together with the history fragment.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;

class RefreshContactsTask extends RunnableTask
{
	final ChatHistoryScreen fragment;

	RefreshContactsTask(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void doRun()
	{
		UiCommons.attachClickListener(ActivityTracker.getCurrentActivity(),
										this.fragment);
	}
}
