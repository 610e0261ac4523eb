/*
 * Task whose doRun asks the VoiceCallHandler singleton to accept an invitation, passing true.
 */
package com.meldevo.beam.receiver;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.RunnableTask;

class SessionRefreshTask extends RunnableTask {
	final OblafenReceiverHandler owner;

	SessionRefreshTask(OblafenReceiverHandler owner) {

		super();
		this.owner = owner;
	}

	@Override
	public void doRun() {
		VoiceCallHandler.getInstance().acceptInvitation(true);
	}
}
