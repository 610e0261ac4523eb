/*
 * Tells the history adapter that its data changed, and does nothing while the fragment's adapter
 * is still null.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class NotifyAdapterTask extends RunnableTask
{
	final ChatHistoryScreen	fragment;

	NotifyAdapterTask(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void doRun()
	{
		if (this.fragment.adapter != null) //yet to be loaded
			this.fragment.adapter.notifyDataSetChanged();
	}
}
