/*
 * Implements the whiteboard listener with an empty callback, so incoming whiteboard sessions are
 * received and dropped, and nothing is broadcast.
 */
package com.oblafen.service;

import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardSession;

/**
 *
 * Does nothing with whiteboard events
 */
class WhiteboardListenerStub implements WhiteboardListener {
	final IntentNotificationHandler service;

	WhiteboardListenerStub(IntentNotificationHandler service) {
		this.service = service;
	}

	@Override
	public void onWhiteboardSessionReceived(WhiteboardSession whiteboardSession) {
	}
}
