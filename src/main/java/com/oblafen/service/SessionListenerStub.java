/*
 * Implements the session listener with empty callbacks. State changes, incoming sessions and data
 * arriving through either data callback are received and dropped, and nothing is broadcast.
 */
package com.oblafen.service;

import oblafen.session.SessionServiceListener;

/**
 *
 * Do nothing with Session events
 */
class SessionListenerStub implements SessionServiceListener {
	final IntentNotificationHandler service;

	SessionListenerStub(IntentNotificationHandler service) {
		this.service = service;
	}

	@Override
	public void onSessionStateChanged(String sessionId, int errorCode) {
	}

	@Override
	public void onSessionReceived(String connectionId, String service, String sessionId) {
	}

	@Override
	public void onSessionDataReceived(String sessionId, String mimeType, byte[] dataBytes) {
	}

	@Override
	public void onSessionBigDataReceived(String sessionId, String mimeType, String path) {
	}
}
