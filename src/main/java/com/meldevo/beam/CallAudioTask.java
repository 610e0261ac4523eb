/*
 * Answers the incoming call shown by the owning fragment. A voice-only call is answered as a voice
 * call; otherwise the invitation is accepted, with or without video according to the fragment's
 * flag.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.RunnableTask;

class CallAudioTask extends RunnableTask {
	final IncomingVoiceCallFragment	owner;

	CallAudioTask(final IncomingVoiceCallFragment owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.meldevo.utils.RunnableTask#doRun()
	 */
	@Override
	public void doRun() {
		if (this.owner.voiceOnly) {
			VoiceCallHandler.getInstance().answerAsVoiceCall();
		} else {
			VoiceCallHandler.getInstance().acceptInvitation(
					this.owner.acceptWithVideo);
		}
	}

}
