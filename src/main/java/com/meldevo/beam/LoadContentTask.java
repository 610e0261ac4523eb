/*
 * Loads chat history into the fragment twice, once with true and once with false. If the fragment
 * has no view yet, it marks the data as pending display; otherwise it refreshes the UI. It then
 * records the load time.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.Calendar;

class LoadContentTask extends RunnableTask
{
	final ChatHistoryScreen	fragment;
	private Context			context;

	public LoadContentTask(ChatHistoryScreen fragment, Context context)
	{
		super();
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public void doRun()
	{
		try
		{
			Log.info("ChatHistoryScreen",
					" LoadContentTask: isConnected=",
					Boolean.valueOf(BeamApp.isServiceReady()),
					" context=",
					this.context);
			this.fragment.loadHistory(this.context, true);
			this.fragment.loadHistory(this.context, false);

			if (this.fragment.getView() == null)
				this.fragment.isDataPendingDisplay = true;
			else
			{
				this.fragment.refreshUiData();
			}
			this.fragment.lastLoadTime = Calendar.getInstance().getTimeInMillis();
		}
		finally
		{
			this.fragment.loadTask = null;
			BeamApp.getInstance().historyLoading = false;
		}
		Log.info("ChatHistoryScreen", " LoadContentTask: ended");
	}
}
