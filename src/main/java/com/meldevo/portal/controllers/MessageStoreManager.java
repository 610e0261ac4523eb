package com.meldevo.portal.controllers;

import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;
import oblafen.history.HistoryEntry;

/**
 * Front of the message store service for one process: starts syncs, deletes conversations and
 * messages, tracks the conversation on screen and broadcasts, inside the app's package, what a
 * sync adds to the history.
 */
public class MessageStoreManager implements MessageStoreListener {

	public static final String ACTION_HISTORY_CHANGED = "com.oblafen.service.messagestore.HISTORY_CHANGED";
	public static final String ACTION_CALL_HISTORY_CHANGED = "com.oblafen.service.messagestore.CALL_HISTORY_CHANGED";
	public static final String ACTION_NEW_MESSAGE = "com.oblafen.service.messagestore.NEW_MESSAGE";

	private final MessageStoreService messageStoreService;
	private final Context context;

	public MessageStoreManager(MessageStoreService messageStoreService, Context context) {
		this.messageStoreService = messageStoreService;
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Called after sign in: starts the first sync.
	 */
	public void start() {
		Log.log("MessageStoreManager: start");
		sync();
	}

	public void sync() {
		Log.log("MessageStoreManager: sync");
		messageStoreService.startSync();
	}

	/**
	 * The IMAP sync test button: a full sync whose progress is logged through the listener
	 * callbacks.
	 */
	public void runTest() {
		Log.log("MessageStoreManager: runTest: currentThreadId=", getCurrentThreadId());
		sync();
	}

	public void deleteConversation(String conversationId) {
		messageStoreService.deleteConversation(conversationId);
	}

	public void deleteMessage(String conversationId, String messageId) {
		messageStoreService.deleteMessage(conversationId, messageId);
	}

	/**
	 * null when no conversation is on screen.
	 */
	public void setActiveConversation(String conversationId) {
		messageStoreService.setCurrentOpenedConversationId(conversationId);
	}

	public String getCurrentThreadId() {
		return messageStoreService.getCurrentOpenedConversationId();
	}

	public void notifyHistoryChanged(HistoryEntry entry) {
		Intent intent = newIntent(ACTION_HISTORY_CHANGED);
		if (entry != null) {
			intent.putExtra("entry", entry);
			intent.putExtra("remote_uri", entry.remoteUri);
		}
		context.sendBroadcast(intent);
	}

	public void notifyCallHistoryChanged() {
		context.sendBroadcast(newIntent(ACTION_CALL_HISTORY_CHANGED));
	}

	public void notifyNewMessage(boolean isForCurrentScreen) {
		Intent intent = newIntent(ACTION_NEW_MESSAGE);
		intent.putExtra("for_current_screen", isForCurrentScreen);
		context.sendBroadcast(intent);
	}

	private Intent newIntent(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		return intent;
	}

	@Override
	public void onSyncStarted() {
		Log.log("MessageStoreManager: onSyncStarted");
	}

	@Override
	public void onSyncCompleted() {
		Log.log("MessageStoreManager: onSyncCompleted");
		notifyHistoryChanged(null);
	}

	@Override
	public void onSyncFailed(int errorCode, String errorMessage) {
		Log.log("MessageStoreManager: onSyncFailed: errorCode=", errorCode, ", ", errorMessage);
	}

	@Override
	public void onCallHistorySyncStarted() {
		Log.log("MessageStoreManager: onCallHistorySyncStarted");
	}

	@Override
	public void onCallHistorySyncFinished() {
		Log.log("MessageStoreManager: onCallHistorySyncFinished");
		notifyCallHistoryChanged();
	}
}
