/*
 * Passes a composing update for one chat, made of a key, a value and a refresh flag, to the
 * history adapter's updateComposingChat; the fragment's adapter must be non-null when this runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class UpdateRowTask extends RunnableTask
{
	final ChatHistoryScreen	fragment;
	final String			key;
	final String			value;
	final boolean			refresh;

	UpdateRowTask(ChatHistoryScreen fragment,
			String key,
			String value,
			boolean refresh)
	{
		this.fragment = fragment;
		this.key = key;
		this.value = value;
		this.refresh = refresh;
	}

	@Override
	public void doRun()
	{
		this.fragment.adapter.updateComposingChat(this.key,
				this.value,
				this.refresh);
	}
}
