/*
 * Sends a key and an array of values to the history adapter's updateComposingGroupChat; the
 * fragment's adapter must be non-null when this runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class UpdateRowsTask extends RunnableTask
{
	final ChatHistoryScreen	fragment;
	final String			key;
	final String[]			values;

	UpdateRowsTask(ChatHistoryScreen fragment,
			String key,
			String[] values)
	{
		this.fragment = fragment;
		this.key = key;
		this.values = values;
	}

	@Override
	public void doRun()
	{
		this.fragment.adapter.updateComposingGroupChat(this.key, this.values);
	}
}
