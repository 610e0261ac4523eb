/*
 * Echoes a sent chat message back as if from its recipient. After sleeping three seconds, it
 * stores the text in history as an incoming entry, decoded with the platform default charset. It
 * then passes the original bytes and content type to every instant message listener registered at
 * that moment, with a null session and message id.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.RunnableTask;

import java.util.HashMap;

import oblafen.im.InstantMessageListener;

class AutoReplyTask extends RunnableTask {

	private final byte[] data;
	private final String sender, contentType;
	private final RcsMessagingServiceStub service;

	public AutoReplyTask(RcsMessagingServiceStub rcsMessagingServiceStub, String sender, String contentType, byte[] data) {
		this.service = rcsMessagingServiceStub;
		this.sender = sender;
		this.contentType = contentType;
		this.data = data;
	}

	@Override
	public void doRun() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}

		service.addToHistory(sender, new String(data), false);

		InstantMessageListener[] listeners = service.getListeners();
		for (InstantMessageListener l : listeners) {
			l.onInstantMessageReceived(null, sender, null, data, contentType, new HashMap<String, String>());

		}

	}

}
