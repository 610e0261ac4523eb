/*
 * Runs on the UI thread to start the incoming-call ringtone for the caller, and stores the
 * returned handle in the fragment's ringtone field.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.utils.RunnableTask;

class ShowCallUiTask extends RunnableTask {
	final RingtoneTimerTask			parent;
	final IncomingVoiceCallFragment	owner;
	final Context							context;
	final Contact							remoteUri;

	ShowCallUiTask(final RingtoneTimerTask parent,
			final IncomingVoiceCallFragment owner, final Context context,
			final Contact remoteUri) {

		this.parent = parent;
		this.owner = owner;
		this.context = context;
		this.remoteUri = remoteUri;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.meldevo.utils.RunnableTask#doRun()
	 */
	@Override
	public void doRun() {
		// The session's remote URI is read when the task runs, not when it is posted, so the
		// fragment's session must still be set at that point.
		this.owner.ringtone = SoundEffectController
				.playIncomingCallRingtone(this.context, this.remoteUri,
						this.owner.session.getRemoteURI(),
						4);
	}

}
