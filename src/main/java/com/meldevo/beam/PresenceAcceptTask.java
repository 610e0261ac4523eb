/*
 * Accepts one pending presence invitation and reports the outcome back on the UI thread. It reads
 * the watcher by index from the fragment's pendingWatchers and asks ContactHelper to accept it. It
 * then pads the whole run to at least one second. Finally it posts PresenceAcceptResultTask with a
 * failure flag that only an OblafenException sets.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import oblafen.OblafenException;
import oblafen.buddylist.Watcher;

/**
 * Task run when accepting an incoming presence invitation.
 */
class PresenceAcceptTask extends RunnableTask {
	final IncomingPresenceInvitationFragment fragment;
	final int watcherIndex;

	public PresenceAcceptTask(IncomingPresenceInvitationFragment activity, int watcherIndex) {
		this.fragment = activity;
		this.watcherIndex = watcherIndex;
	}

	@Override
	public void doRun() {
		// If the fragment is already detached, nothing is accepted and no result is posted.
		final Activity activity = fragment.getActivity();
		if (activity != null) {
			final long start = System.currentTimeMillis();
			OblafenException error = null;
			try {
				final Watcher watcher = fragment.pendingWatchers.get(watcherIndex);
				// Any failure other than OblafenException leaves this task uncaught.
				ContactHelper.acceptPresence(activity.getContentResolver(), watcher, 0, fragment.getString(R.string.contact_unknown));
			} catch (OblafenException ex) {
				error = ex;
				Log.logError(error, "IncomingPresenceInvitation: failed to accept invitation");
			}

			// The flag is captured before the sleep; it is the only outcome passed to the result
			// task.
			final boolean isError = (error != null);
			// let the whole operation take at least one second
			final long duration = System.currentTimeMillis() - start;
			// For example, if the accept took 250 ms, the thread sleeps 750 ms; at 1000 ms or more
			// there is no sleep.
			if (duration < 1000) {
				try {
					Thread.sleep(1000 - duration);
				} catch (Exception e) {}
			}

			if (activity != null) {
				activity.runOnUiThread(new PresenceAcceptResultTask(this, isError, activity));
			}
		}
	}
}
