/*
 * Hides the fragment's progress bar, clears its progress state and updates the list view with
 * false, in that order.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class HideLoadingTask extends RunnableTask
{
	final ChatHistoryScreen	fragment;

	HideLoadingTask(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void doRun()
	{
		this.fragment.progressBar.setVisibility(View.GONE);
		this.fragment.setProgressVisible(false);
		this.fragment.updateListView(false);
	}
}
