/*
 * Makes the chat history fragment's progress bar visible when run, the reverse of
 * HideLoadingTask's GONE.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class ShowViewTask extends RunnableTask
{
	final ChatHistoryScreen	fragment;

	ShowViewTask(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void doRun()
	{
		this.fragment.progressBar.setVisibility(View.VISIBLE);
	}
}
