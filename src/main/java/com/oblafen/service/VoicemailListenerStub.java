/*
 * Implements the voicemail listener with an empty callback, so new-voicemail notifications are
 * dropped without a broadcast.
 */
package com.oblafen.service;

import oblafen.voicemail.VoicemailListener;

/**
 *
 * Does nothing with voicemail events
 */
class VoicemailListenerStub implements VoicemailListener {
	final IntentNotificationHandler service;

	VoicemailListenerStub(IntentNotificationHandler service) {
		this.service = service;
	}

	@Override
	public void onNewVoicemail(int state) {
	}
}
