/*
 * Rejects the incoming call by its session id through the voice call handler. The fragment's
 * session must be set when this runs.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.RunnableTask;

class UpdateSessionTask extends RunnableTask {
	final IncomingVoiceCallFragment	owner;

	UpdateSessionTask(final IncomingVoiceCallFragment owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.meldevo.utils.RunnableTask#doRun()
	 */
	@Override
	public void doRun() {
		VoiceCallHandler
				.getInstance()
				.rejectIncomingCall(this.owner.session.getSessionId());
	}

}
