/*
 * Stores incoming text messages from chat sessions, one-to-one or group, in history, while every
 * other session callback is ignored. Messages from a URI the chat service reports as blocked are
 * stored flagged as junk and already marked read.
 */
package com.meldevo.oblafen.history;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryEntry;
import oblafen.im.IMParticipant;
import oblafen.im.ImSessionListener;

class ChatSessionListener implements ImSessionListener{
	final HistoryServiceImpl service;

	ChatSessionListener(HistoryServiceImpl service) {
		this.service = service;
	}

	@Override
	public void onIncomingChatSession(String contactId, boolean oneToOne) {
		// Do nothing
	}
	
	@Override
	public void onInstantMessageReceived(String sessionId, boolean isGroupChat,
			String contactUri, String senderDisplayName, byte[] payload, String contentType) {
		Log.logToSinks("HistoryServiceImpl: onInstantMessageReceived: senderUri=", contactUri, ", display-name=", senderDisplayName,", content-Type: ",contentType);

		// contentType must not be null; the lowercased value is checked by substring, so
		// "text/plain; charset=utf-8" passes.
		contentType = contentType.toLowerCase();
		
		if (contentType.indexOf("text/plain") == -1) {
			// ignore non-text messages
			return;
		}

		String message = OblafenClientImpl.readTextFromBytes(contentType, payload).replace("\r", "");
		// The flag is the session's isGroupChat() (IMSessionImpl): group messages get TYPE_9 and
		// one-to-one messages TYPE_0, as the session stores sent ones, with the session id for both.
		int msgType = isGroupChat ? HistoryEntry.TYPE_9 : HistoryEntry.TYPE_0; 		
		HistoryEntry msg = new HistoryEntry(message, msgType);
		msg.content2 = sessionId;

		msg.outgoing = false;
		msg.remoteUri = contactUri;
		msg.remoteDisplayName = senderDisplayName;
		// Stored unread; addToHistory lets history listeners mark it read.
		msg.visible = false;
		// If the chat service lookup or the block check throws, the exception is logged and the
		// message is stored without the junk flag.
		try{
			RcsMessagingService rcsMessagingService = (RcsMessagingService)service.oblafenClient.getService("chat");
			if (rcsMessagingService.isBlockedUri(msg.remoteUri)){
				msg.pending = true;
				msg.visible = true;
				Log.logToSinks("HistoryServiceImpl: onInstantMessageReceived: Flagging message ", msg.messageId, " as junk");
			}
		} catch (Exception e){
			Log.logException(e, new String[] {"HistoryServiceImpl: onInstantMessageReceived"});
		}

		// Stored under the sender's URI even for group messages; addToHistory writes the row and
		// notifies listeners.
		service.addToHistory(contactUri, msg);		
	}

	@Override
	public void onParticipantsUpdate(String contactAddress,
			IMParticipant[] participants) {
		// Do nothing
	}

	@Override
	public void onSessionStateChanged(String contactAddress, boolean oneToOne, int state) {
		// Do nothing
	}

	@Override
	public void onInstantMessageFailed(String messageId, String contactAddress, int errorCode,
			String reason) {
		// Do nothing
	}

	@Override
	public void onInstantMessageSuccessful(String messageId, String contactAddress) {
		// Do nothing
	}
}
