/*
 * Simulates chat. sendMessage records the outgoing text in the shared history stub and starts an
 * AutoReplyTask that returns the same message as incoming three seconds later. Blocked URIs are
 * kept in a duplicate-free list that the messaging methods here do not consult.
 */
package com.meldevo.oblafen.stub;

import java.util.ArrayList;

import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryEntry;
import oblafen.im.IMSession;
import oblafen.im.InstantMessageListener;
import oblafen.im.IsComposingListener;

public class RcsMessagingServiceStub implements RcsMessagingService {

	private final HistoryServiceStub historyServiceStub;
	RcsMessagingServiceStub(OblafenClientStub oblafenClientStub) {

		// The cast holds because getService builds a HistoryServiceStub for "history"; calling it
		// here also creates that stub if needed.
		this.historyServiceStub = (HistoryServiceStub) oblafenClientStub.getService("history");

	}

	private final ArrayList<InstantMessageListener> listeners = new ArrayList<InstantMessageListener>(3);
	private final ArrayList<String> blockedUris = new ArrayList<String>();

	@Override
	public void addInstantMessageListener(InstantMessageListener listener) {
		if (listeners.contains(listener) == false)
			listeners.add(listener);

	}

	@Override
	public void removeInstantMessageListener(InstantMessageListener listener) {
		listeners.remove(listener);
	}

	@Override
	public String sendMessage(final String destUri, String message) {
		addToHistory(destUri, message, true);

		// The reply uses destUri as its sender and the bytes from the platform default charset.
		// The method returns null instead of a message id.
		new Thread(new AutoReplyTask(this, destUri, "text/plain", message.getBytes())).start();
		return null;

	}

	final void addToHistory(final String uri, final String content, final boolean outgoing) {
		final HistoryEntry entry = HistoryServiceStub.getNewHistoryEntry();
		entry.remoteUri = uri;
		entry.type = HistoryEntry.TYPE_0;
		entry.outgoing = outgoing;
		entry.content = content;
		// Visibility follows direction, so echoed incoming entries are stored hidden.
		entry.visible = outgoing;
		historyServiceStub.addEntry(entry);
	}

	final InstantMessageListener[] getListeners() {
		// AutoReplyTask iterates over this copy rather than the live list.
		return listeners.toArray(new InstantMessageListener[0]);
	}

	@Override
	public void addBlockedUri(String remoteUri) {
		if (blockedUris.contains(remoteUri) == false)
			blockedUris.add(remoteUri);

	}

	@Override
	public String[] getBlockedList() {
		return blockedUris.toArray(new String[blockedUris.size()]);
	}

	@Override
	public void removeBlockedUri(String remoteUri) {
		blockedUris.remove(remoteUri);

	}

	@Override
	public boolean isBlockedUri(String remoteUri) {
		return blockedUris.contains(remoteUri);
	}

	@Override
	public void endChat(String uri) {

	}

	@Override
	public IMSession extendToConference(String uri, String[] participants, String subject) {
		return null;
	}

	public String getName() {
		return "chat";
	}

	public int getState() {
		return 4;
	}

	@Override
	public boolean isComposing(String uri) {
		return false;
	}

	@Override
	public int markMessageAsDelivered(String uri, String messageId) {
		// Fixed codes are returned without looking at the URI or message id.
		return 16;
	}

	@Override
	public int markMessageAsDisplayed(String uri, String messageId) {
		return 32;
	}

	@Override
	public void notifyIsComposing(String uri, boolean composing) {

	}

	@Override
	public void terminate() {

	}

	@Override
	public void addIsComposingListener(IsComposingListener listener) {

	}

	@Override
	public void chatOpened(String uri) {

	}

	@Override
	public void removeIsComposingListener(IsComposingListener listener) {

	}

}
