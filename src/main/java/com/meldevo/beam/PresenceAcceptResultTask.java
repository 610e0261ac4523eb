package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

 /**
 * Handles the result of accepting an incoming presence invitation.
 */
class PresenceAcceptResultTask extends RunnableTask {
	final PresenceAcceptTask parentTask;
	final Activity activity;
	final boolean failed;

	/**
	 * Failed is true when the accept threw OblafenException.
	 */
	PresenceAcceptResultTask(PresenceAcceptTask parentTask, boolean failed, Activity activity) {
		this.parentTask = parentTask;
		this.failed = failed;
		this.activity = activity;
	}

	@Override
	public void doRun() {
		// The progress dialog was set up in acceptInvitation before this task was scheduled.
		parentTask.fragment.progressDialog.cancel();
		if (failed) {
			// accept failed, show an error
			ActivityTracker.showErrorDialog(activity, parentTask.fragment.getString(R.string.dialog_error),
					parentTask.fragment.getString(R.string.incoming_invitation_accept_failed), true);
		} else {
			// operation succeeded, remove the invitation from the list
			parentTask.fragment.removeWatcher(parentTask.watcherIndex, true);
		}
	}
}
