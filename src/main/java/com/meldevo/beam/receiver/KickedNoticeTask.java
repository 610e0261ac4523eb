/*
 * Task that, when run, shows an exit dialog with the user-kicked title and description over
 * whichever activity ActivityTracker reports as current.
 */
package com.meldevo.beam.receiver;

import android.content.Context;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class KickedNoticeTask extends RunnableTask {
	final OblafenReceiverHandler owner;
	final Context context;

	KickedNoticeTask(OblafenReceiverHandler owner, Context context) {

		super();
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void doRun() {
		// The text comes from the stored context, but the dialog is anchored to the current
		// activity at run time, which may differ from that context.
		BeamDialog.showExitDialog(ActivityTracker.getCurrentActivity(),
				context.getString(R.string.reginfo_user_kicked_title),
				context.getString(R.string.reginfo_user_kicked_desc));
	}
}
