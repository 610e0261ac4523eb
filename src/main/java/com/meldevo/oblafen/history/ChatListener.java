/*
 * Turns instant messages received from the im and chat services into history entries.
 * onInstantMessageReceived sorts each message by content type and headers: location JSON goes to
 * addLocationMsgToHistory, non-text types are dropped, text carrying an X-Videocast-Stream-Url
 * header goes through handleVideoCastMessage and addVideoCast unless the sender is blocked for
 * livecasts, and other text becomes a TYPE_0 entry filled from headers. Stored entries reach the
 * database through HistoryServiceImpl.addToHistory, keyed by the sender URI.
 */
package com.meldevo.oblafen.history;

import android.text.TextUtils;

import com.meldevo.beam.UiCommons;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.Map;

import oblafen.config.UserPreferencesHandler;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.im.InstantMessageListener;
import oblafen.voicemail.Videocast;
import oblafen.voicemail.VoicemailService;

/**
 * History store handling for text messages.
 */
class ChatListener implements InstantMessageListener
{
	/**
	 * Package-private access to the service, including its oblafenClient, which is used for service
	 * lookups and the context.
	 */
	final HistoryServiceImpl service;

	ChatListener(HistoryServiceImpl service) {
		this.service = service;
	}

	/**
	 * Handle special Videocast text messages. These messages contain a stream URL and
	 * a title which can be displayed for the user.
	 */
	private void handleVideoCastMessage(String senderUri, byte[] payload, String livecastUrl, String livecastTitle) {
		// Defaults to not blocked, so if the voicemail service lookup or its check throws, the
		// videocast is still stored.
		boolean isBlocked = false;

		try {
			VoicemailService vss = (VoicemailService) service.oblafenClient.getService("voicemail");
			isBlocked = vss.isLivecastBlockedForUser(senderUri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isBlocked) {
			Log.logToSinks("HistoryServiceImpl: handleVideoCastMessage: user is blocked: ", senderUri);
		}
		else {
			Videocast videocast = new Videocast();
			videocast.streamUrl = livecastUrl;
			// The payload is decoded with the platform default charset, unlike the plain text
			// path, which goes through readTextFromBytes with the content type.
			videocast.text = new String(payload);
			videocast.title = livecastTitle;

			addVideoCast(videocast, senderUri);
		}
	}

	/**
	 * Add received Videocast notification to history.
	 */
	private void addVideoCast(Videocast videocast, final String senderUri){
		HistoryEntry historyEntry = new HistoryEntry();
		historyEntry.type = HistoryEntry.TYPE_6;
		historyEntry.outgoing = false;
		historyEntry.remoteUri = senderUri;
		// URL and title share one string: stream URL U with title T gives "U|T", while a null or
		// empty title leaves just "U".
		historyEntry.content = videocast.streamUrl;
		if (videocast.title != null && videocast.title.length() > 0) {
			historyEntry.content += "|" + videocast.title;
		}
		// The time of local receipt, not a value taken from any header.
		historyEntry.timestamp = System.currentTimeMillis();

		service.addToHistory(senderUri, historyEntry);
	}

	private void addLocationMsgToHistory(String senderUri, String displayName, byte[] payload) {
		String messageStr = new String(payload);
		validateLocationMsg(messageStr);
	}
	
	private boolean validateLocationMsg(String messageStr){
		LocationShareInfo info = LocationShareInfo.parseJson(messageStr);
		if (info == null){
			return false;
		}
		return true;
	}

	@Override
	public void onInstantMessageReceived(String contentId, String senderUri,
			String senderDisplayName, byte[] payload, String contentType,
			Map<String, String> headerMap) {
		Log.logToSinks("HistoryServiceImpl: onInstantMessageReceived: senderUri=", senderUri, ", display-name=", senderDisplayName,", content-Type: ",contentType);
		// contentType must not be null; it is lowercased once so the substring test below ignores
		// case.
		contentType = contentType.toLowerCase();
		if("application/vnd.summit.tech.location+json".equalsIgnoreCase(contentType)){
			addLocationMsgToHistory(senderUri, senderDisplayName, payload);
			return;
		}
		// A substring test, so a parameterised type such as "text/plain; charset=utf-8" still
		// counts as text.
		if (contentType.indexOf("text/plain") == -1) {
			// ignore non-text messages
			return;
		}

		if (headerMap != null) {
			String livecastUrl = headerMap.get("X-Videocast-Stream-Url");
			String livecastTitle = headerMap.get("X-Videocast-Title");

			Log.logToSinks("HistoryServiceImpl: onInstantMessageReceived: title=", livecastTitle, ", streamUrl=", livecastUrl);

			if (livecastUrl != null) {
				// videocast messages are handled separately
				handleVideoCastMessage(senderUri, payload, livecastUrl, livecastTitle);
				return;
			}
		}

		// Carriage returns are stripped, so CRLF line breaks are stored as plain LF.
		String message = OblafenClientImpl.readTextFromBytes(contentType, payload).replace("\r", "");

		HistoryEntry msg = new HistoryEntry(message, HistoryEntry.TYPE_0);
		msg.outgoing = false;
		msg.remoteDisplayName = senderDisplayName;

		msg.remoteUri = senderUri;

		msg.messageId = contentId;
		// visible acts as the read flag: addToHistory starts from it and history listeners may
		// turn it to true; the junk handling below also sets it.
		msg.visible = false;
	
		// set header values
		if (headerMap != null) {
			String snasService = headerMap.get("X-SNAS-Service");
			// The header value is reduced to a code by getSns and kept in errorCode, e.g. a value
			// containing "sms" gives -10 and a missing header gives -1.
			int sns = HistoryServiceImpl.getSns(snasService);
			Log.logToSinks("HistoryServiceImpl: X-SNAS-Service: " , snasService , " --- sns=", sns);
			msg.errorCode = sns;

			String disposition = headerMap.get("HEADER_DISPOSITION_FLAG");
			String timestampStr = headerMap.get("HEADER_TIMESTAMP");
			String isJunk = headerMap.get("HEADER_IS_JUNK");

			if (disposition != null) {
				msg.dispositionFlags = Integer.parseInt(disposition);
			}

			// The setting defaults to true when never stored, so disposition flags stay as
			// received unless the user turned it off.
			boolean isSendReadNotification = UserPreferencesHandler.getBooleanSetting(service.oblafenClient.getContext(), "IMDN_ENABLED",  true);
	
			if(isSendReadNotification == false)
			{
				Log.logToSinks("HistoryServiceImpl"  ,": onInstantMessageReceived isSendReadNotification=" , isSendReadNotification);
				// read notifications are disabled: clear flag 8 and set flag 0x20
				msg.dispositionFlags &= ~8;
				msg.dispositionFlags |= 0x20;								 								
			}
		
			Log.logToSinks("HistoryServiceImpl: onInstantMessageReceived: timestamp=" , timestampStr);								
			// timestampText keeps the raw header even when empty; timestamp is replaced only by a
			// non-empty numeric value, and a malformed one is printed and otherwise ignored,
			// leaving the entry's existing timestamp while the message is still saved.
			if (timestampStr != null) {
				try {
					msg.timestampText = timestampStr;
					if (!TextUtils.isEmpty(timestampStr)) {
						msg.timestamp = Long.parseLong(timestampStr);
					}
					Log.logToSinks("HistoryServiceImpl: onInstantMessageReceived: timestamp=",UiCommons.formatDebugTimestamp(msg.timestamp));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// The junk test is an exact, case-sensitive match on "true"; junk entries are stored
			// already marked read.
			msg.pending = "true".equals(isJunk);
			if (msg.pending) {
				msg.visible = true;
			}
		}
		service.addToHistory(senderUri, msg);
		
	}

	@Override
	public void onInstantMessageSentConfirmation(String contentId, boolean success, int code, String reason) {
		// do nothing
	}

	@Override
	public void onPendingVoicemailIndicator(int newMessageCount,String content) {
	}
}
