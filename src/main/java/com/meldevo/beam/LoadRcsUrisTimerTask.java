/*
 * Runs on a java.util.Timer thread and reaches the fragment only through a WeakReference, so a
 * collected fragment is skipped. Each run clears contactMap first, and the map stays empty when
 * the controller is not connecting or connected. Any Throwable is printed, and the trace end is
 * logged either way.
 */
package com.meldevo.beam;

import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

import oblafen.buddylist.Buddy;

/**
 * Timer task that rebuilds the contact map from the buddy uids that have HAS_RCSE.
 */
class LoadRcsUrisTimerTask extends TimerTask
{
	final ChatHistoryScreen						outer;
	WeakReference<ChatHistoryScreen>			fragmentRef;

	public LoadRcsUrisTimerTask(ChatHistoryScreen outer,
								ChatHistoryScreen fragment)
	{
		super();
		this.outer = outer;
		this.fragmentRef = new WeakReference<ChatHistoryScreen>(fragment);
	}

	@Override
	public void run()
	{
		TraceLog.begin("ChatHistoryScreen", "LoadRcsUris.run");

		try
		{
			Log.debug(new Object[] { "ChatHistoryScreen", " LoadRcsUris: run" });
			ChatHistoryScreen fragment = this.fragmentRef.get();
			if (fragment != null)
			{
				fragment.contactMap.clear();
				String[] uris = null;
				if (OblafenController.isConnectingOrConnected())
				{
					uris = OblafenController.getInstance()
										.getBuddyList()
										.getUidsWithCaps(Buddy.HAS_RCSE);
				}

				if (uris != null)
				{
					// Each uid is stored as both key and value, so the map serves as a set for
					// membership checks.
					for (String uri : uris)
						fragment.contactMap.put(uri, uri);
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		TraceLog.end("ChatHistoryScreen", "LoadRcsUris.run");
	}
}
