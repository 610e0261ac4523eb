/*
 * Updates the history list view, then clears isReloadScheduled so that another reload can be
 * scheduled.
 */
package com.meldevo.beam;

class ResetFlagRunnable implements Runnable
{
	final ChatHistoryScreen	fragment;

	ResetFlagRunnable(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		this.fragment.updateListView(false);
		
		this.fragment.isReloadScheduled = false;
	}
}
