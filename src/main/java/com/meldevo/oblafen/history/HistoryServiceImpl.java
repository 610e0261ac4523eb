/*
 * Implements the history service over a content provider: HistoryHandler and direct
 * ContentResolver calls read and write chat, call, group chat and thumbnail rows, most queries
 * scoped to the local user URI as owner. onInit registers a ChatListener on the im and chat
 * services and a ChatSessionListener on im, and these feed received messages into addToHistory.
 * addToHistory inserts a row, then offers the entry to each registered HistoryListener, any of
 * which can mark it read; updates to stored entries and group chats reach listeners through
 * onHistoryEntryUpdated and onGroupChatEntryUpdated. The listener list is guarded by the instance
 * lock and copied before each dispatch.
 */
package com.meldevo.oblafen.history;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.chat.RcsMessagingService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.GroupChatContract;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryEntryResolver;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;
import oblafen.history.ThumbnailsTable;
import oblafen.history.ThumbnailsEntry;
import oblafen.im.InstantMessageService;

public class HistoryServiceImpl extends InternalService implements HistoryService{
	/**
	 * Registered listeners in registration order, without duplicates; read and changed only under
	 * this object's lock.
	 */
	private final ArrayList<HistoryListener> historyListeners = new ArrayList<HistoryListener>(3);
	// Listener for instant messages
	private final ChatListener chatListener;
	// Listener for chat session messages
	private final ChatSessionListener chatSessionListener;

	/**
	 * Both listeners only keep a reference to this service; they receive nothing until onInit
	 * registers them.
	 */
	public HistoryServiceImpl(OblafenClientImpl oblafenClient){
		super(oblafenClient);
		chatListener = new ChatListener(this);
		chatSessionListener = new ChatSessionListener(this);
	}

	@Override
	public String getName() {
		return "history";
	}

	@Override
	public void onInit(OblafenClientImpl oblafenClient) {
		// Requires the im and chat services to be available; the same ChatListener is added to
		// both, so messages from either take one path into addToHistory.
		InstantMessageService imService = (InstantMessageService) oblafenClient.getService("im");
		imService.addInstantMessageListener(chatListener);
		imService.addSessionListener(chatSessionListener);
		((RcsMessagingService)oblafenClient.getService("chat")).addInstantMessageListener(chatListener);
	}

	@Override
	public void onProvisioned() {

	}

	@Override
	public void onSignIn() {		
	}

	@Override
	public void terminate() {

	}

	@Override
	public void onSignOut() {
	}

	/**
	 * Logs the entry's current IMDN state and then the new flag. The old state is tested flag by
	 * flag in a fixed order and the first set flag wins, so flags holding both FLAG_8192 and
	 * FLAG_128 log as displayed to all. The new value is compared by equality, so a combined value
	 * such as FLAG_128|FLAG_DELIVERED matches no branch and only its integer is logged.
	 */
	public void logImdnDebug(HistoryEntry entry, int imdnFlag, String messageId){
		Log.logToSinks("HistoryServiceImpl: logImdnDebug: entry msgId=", messageId);
		Log.logToSinks("HistoryServiceImpl: logImdnDebug: entry msg=", entry.content);
		Log.logToSinks("HistoryServiceImpl: logImdnDebug: old IMDN int = ", entry.imdnFlags);
		if ( entry.hasImdnFlag(HistoryEntry.FLAG_8192))// IMDN_DISPLAYED_TO_ALL
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: old IMDN str= IMDN_DISPLAYED_TO_ALL");
		}
		else if (entry.hasImdnFlag(HistoryEntry.FLAG_16384))//IMDN_DISPLAYED_TO_SOME
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: old IMDN str = IMDN_DISPLAYED_TO_SOME");
		}
		else if (entry.hasImdnFlag(HistoryEntry.FLAG_128)) // IMDN_DISPLAYED
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: old IMDN str = IMDN_DISPLAYED");
		}
		else if (entry.hasImdnFlag(HistoryEntry.FLAG_32768))//IMDN_DELIVERED_TO_ALL
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: old IMDN str = IMDN_DELIVERED_TO_ALL");
		} 
		else if (entry.hasImdnFlag(HistoryEntry.FLAG_131072)) //IMDN_DELIVERED_TO_SOME
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: old IMDN str = IMDN_DELIVERED_TO_SOME");
		} 
		else if (entry.hasImdnFlag(HistoryEntry.FLAG_DELIVERED))// IMDN_DELIVERED
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: old IMDN str = IMDN_DELIVERED");
		}
		else if (entry.hasImdnFlag(HistoryEntry.FLAG_STORED))//IMDN_STORED
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: old IMDN str = IMDN_STORED");
		}
		else if( entry.hasImdnFlag(HistoryEntry.FLAG_2048))//IMDN_SENDING
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: old IMDN str = IMDN_SENDING");
		}
		else if( entry.hasImdnFlag(HistoryEntry.FLAG_4096))//IMDN_QUEUED
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: old IMDN str = IMDN_QUEUED");
		}
		else if (entry.hasImdnFlag(HistoryEntry.FLAG_2))//IMDN_FAILED
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: old IMDN str = IMDN_FAILED");
		}
		else if (entry.hasImdnFlag(HistoryEntry.FLAG_NONE))//IMDN_NONE
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: old IMDN str = IMDN_NONE");
		}

		Log.logToSinks("HistoryServiceImpl: logImdnDebug: new IMDN int = ", imdnFlag);
		if ( imdnFlag == HistoryEntry.FLAG_8192)// IMDN_DISPLAYED_TO_ALL
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: new IMDN str = IMDN_DISPLAYED_TO_ALL");
		}
		else if (imdnFlag == HistoryEntry.FLAG_16384)//IMDN_DISPLAYED_TO_SOME
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: new IMDN str = IMDN_DISPLAYED_TO_SOME");
		}
		else if (imdnFlag == HistoryEntry.FLAG_128) // IMDN_DISPLAYED
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: new IMDN str = IMDN_DISPLAYED");
		}
		else if (imdnFlag == HistoryEntry.FLAG_32768)//IMDN_DELIVERED_TO_ALL
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: new IMDN str = IMDN_DELIVERED_TO_ALL");
		} 
		else if (imdnFlag == HistoryEntry.FLAG_131072) //IMDN_DELIVERED_TO_SOME
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: new IMDN str = IMDN_DELIVERED_TO_SOME");
		} 
		else if (imdnFlag == HistoryEntry.FLAG_DELIVERED)// IMDN_DELIVERED
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: new IMDN str = IMDN_DELIVERED");
		}
		else if (imdnFlag == HistoryEntry.FLAG_STORED)//IMDN_STORED
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: new IMDN str = IMDN_STORED");
		}
		else if( imdnFlag == HistoryEntry.FLAG_2048)//IMDN_SENDING
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: new IMDN str = IMDN_SENDING");
		}
		else if( imdnFlag == HistoryEntry.FLAG_4096)//IMDN_QUEUED
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: new IMDN str = IMDN_QUEUED");
		}
		else if (imdnFlag == HistoryEntry.FLAG_2)//IMDN_FAILED
		{
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: new IMDN str = IMDN_FAILED");
		}
		else if (imdnFlag == HistoryEntry.FLAG_NONE)//IMDN_NONE
		{	
			Log.logToSinks("HistoryServiceImpl: logImdnDebug: new IMDN str = IMDN_NONE");
		}

	}
	/**
	 * Add a HistoryListener
	 * @param historyListener HistoryListener implementation class
	 */
	@Override
	public synchronized void addListener(HistoryListener historyListener) {
		// Duplicates are detected with equals, so adding the same listener twice keeps one
		// registration and one callback per event.
		if (!historyListeners.contains(historyListener))
		{
			historyListeners.add(historyListener);
		}
	}

	/**
	 * Remove a HistoryListener
	 * @param historyListener HistoryListener implementation class
	 */
	public synchronized void removeListener(HistoryListener historyListener) {
		historyListeners.remove(historyListener);
	}

	/**
	 * Get all the HistoryListeners as array
	 * @return The HistoryListener array
	 */
	private synchronized HistoryListener[] getListeners() {
		// Returns a copy, so callers iterate without holding the lock and listeners may add or
		// remove themselves during a callback.
		return historyListeners.toArray(new HistoryListener[historyListeners.size()]);
	}
	/**
	 * Save call history to native address book
	 * @param historyEntry - HistoryEntry containing information about call
	 */
	public synchronized long saveCallLogToNativeAdressBook(HistoryEntry historyEntry){
		Log.logToSinks("HistoryServiceImpl", " saveCallLogToNativeAdressBook: entry = " + historyEntry);

		// Returns -1 without storing anything when the stack config disables the call log, the
		// same value addToHistory returns on a failed insert.
		if (oblafenClient.getStackConfig().disableCallLog){
			return -1;
		}

		// When enabled, messageId is set to the string form of what
		// HistoryEntryResolver.insertIntoCallLog returns, before the history row is written.
		if (oblafenClient.getStackConfig().resolveCallLogId) {
			historyEntry.messageId = String.valueOf(new HistoryEntryResolver(oblafenClient, historyEntry).insertIntoCallLog(oblafenClient.getContext()));
		}

		// Keyed by the entry's own remoteUri; the lock is reentrant, so the nested synchronized
		// addToHistory call does not block.
		return addToHistory(historyEntry.remoteUri, historyEntry);
	}

	/**
	 * Add entry to history
	 * @param remoteUri uri of the remote person
	 * @param entry the HistoryEntry to add
	 * @return the row id of the added entry
	 */
	public synchronized long addToHistory(String remoteUri, HistoryEntry entry){
		// Rows are owned by the local user URI, which most query methods below filter on.
		String owner = oblafenClient.getLocalUserUri();
		ContentResolver contentResolver = oblafenClient.getContext().getContentResolver();

		// The argument overrides any remoteUri already on the entry, so the stored row and the
		// listeners see the same key.
		entry.remoteUri = remoteUri;

		long rowId = HistoryHandler.addChatEntry(contentResolver, owner, remoteUri, entry);
		// A failed insert returns -1 before any listener hears of the entry.
		if (rowId == -1) {
			return rowId ;
		}

		HistoryListener[] listeners = getListeners();
		// Read state is the OR of the entry's visible flag and every listener's return value; the
		// non-short-circuit | keeps calling later listeners after one returns true. Example:
		// visible false, first listener false, second true gives isRead true, so markAsRead stores
		// the row as read and sets visible. No listener can turn a read entry back to unread.
		boolean isRead = entry.visible;
		for (HistoryListener listener : listeners) {
			try {
				isRead = isRead | listener.onNewHistoryEntry(entry);
			} catch (Throwable t) {
				// A throwing listener is logged and counts as returning false; the remaining
				// listeners still run.
				Log.logException(t, new String[] {"HistoryServiceImpl: addToHistory: EXCEPTION IN LISTENER"});
			}
		}
		// if the status of entry changed after calling listeners, update the DB
		if (isRead != entry.visible) {
			markAsRead(entry, isRead);
		}
		
		// Returns the entry's rowId field, the same one markAsRead used above.
		return entry.rowId;
	}
	
	public long addGroupChatEntry(GroupChatEntry groupChatEntry)
	{
		// Uses the local user as owner; the private overload writes the new row id back into the
		// entry, which is what this returns.
		addGroupChatEntry(oblafenClient.getContentResolver(), oblafenClient.getLocalUserUri(), groupChatEntry);
		return groupChatEntry.rowId;
	}

	public long addThumbnailsEntry(ThumbnailsEntry thumbnailsEntry)
	{
		addThumbnailsEntry(oblafenClient.getContentResolver(), thumbnailsEntry);
		return thumbnailsEntry.id;
	}

	public void deleteThumbnailEntry(ThumbnailsEntry entry){
		// Matches on session_id, so every thumbnail row for entry.sessionKey is removed, not just
		// one; the entry's other fields play no part.
		int rowsDeleted = oblafenClient.getContentResolver().delete(ThumbnailsTable.CONTENT_URI, "session_id=?", new String[] {entry.sessionKey});
		Log.logToSinks("HistoryServiceImpl: deleteThumbnailEntry: rowsDeleted=", rowsDeleted);
	}

	public int markAllOnGoingFileTransferFail()
	{
		return HistoryHandler.resetMessageExtras(oblafenClient.getContext().getContentResolver());
	}
	
	public HistoryEntry  getParitalFileTransferHistoryFromMessageId(String messageDispositionNotificationMsgId)
	{
		return HistoryHandler.getFileTransferInfo(oblafenClient.getContext().getContentResolver(), messageDispositionNotificationMsgId);		
	}
	
	private long addGroupChatEntry(ContentResolver contentResolver, String localUser, GroupChatEntry groupChatEntry)
	{
		// Maps entry fields onto group chat columns: remoteNumber to remote_uri, timestamp to
		// creation_date, and extra1 to extra3 to data1 to data3.
		ContentValues values = new ContentValues();
		values.put("owner", localUser);
		values.put("remote_uri", groupChatEntry.remoteNumber);
		values.put("remote_name", groupChatEntry.remoteName);
		values.put("group_session_id", groupChatEntry.sessionId);
		values.put("is_broadcast", groupChatEntry.isBroadcast);
		values.put("subject", groupChatEntry.subject);
		values.put("state", groupChatEntry.state);
		values.put("end_reason", groupChatEntry.endReason);
		values.put("creation_date", groupChatEntry.timestamp);
		values.put("data1", groupChatEntry.extra1);
		values.put("data2", groupChatEntry.extra2);
		values.put("data3", groupChatEntry.extra3);
		Uri rowUri = contentResolver.insert(GroupChatContract.CONTENT_URI, values);
		// ContentUris.parseId reads the id from the last path segment of the URI the provider
		// returns for the new row.
		groupChatEntry.rowId = ContentUris.parseId(rowUri);
		Log.logToSinks("ChatHistoryDataHelper: addGroupChatEntry: rowId=", groupChatEntry.rowId);
		return groupChatEntry.rowId;
	}

	private long addThumbnailsEntry(ContentResolver contentResolver, ThumbnailsEntry thumbnailsEntry)
	{
		// sessionKey goes to session_id, the column updateThumbnails and deleteThumbnailEntry
		// match on; uri, title and description go to data1 to data3.
		ContentValues values = new ContentValues();
		values.put("session_id", thumbnailsEntry.sessionKey);
		values.put("type", thumbnailsEntry.thumbnailType);
		values.put("data", thumbnailsEntry.thumbnailData);
		values.put("data1", thumbnailsEntry.uri);
		values.put("data2", thumbnailsEntry.title);
		values.put("data3", thumbnailsEntry.description);
		Uri rowUri = contentResolver.insert(ThumbnailsTable.CONTENT_URI, values);
		thumbnailsEntry.id = ContentUris.parseId(rowUri);
		Log.logToSinks("ChatHistoryDataHelper: addThumbnailsEntry: rowId=", thumbnailsEntry.id , " data = ", thumbnailsEntry.thumbnailData);
		return thumbnailsEntry.id;
	}

	/**
	 * Delete the history with an remote user
	 * @param remoteUri uri of the remote person 
	 */
	@Override
	@Deprecated
	public void deleteHistory(String remoteUri) {
		HistoryHandler.deleteHistory(oblafenClient.getContext().getContentResolver(), remoteUri);
	}
	
	public int deleteEntry(HistoryEntry entry) {
		// A null entry or a rowId of zero or less returns 0 without touching the provider;
		// otherwise the result is HistoryHandler's count of deleted rows.
		if (entry != null && entry.rowId > 0) {
			return HistoryHandler.deleteSingleHistoryByRowId(oblafenClient.getContentResolver(), entry.rowId);
		}
		
		return 0;
	}

	/**
	 * Get all the history of the local user
	 * @return an ArrayList of HistoryEntry objects
	 */
	@Override
	@Deprecated
	public ArrayList<HistoryEntry> getAllHistory() {
		ContentResolver cr = oblafenClient.getContext().getContentResolver();
		return HistoryHandler.getAllHistory(cr, oblafenClient.getLocalUserUri());		
	}
	/**
	 *  Get all history for given remote user.
	 *  @return the history entries for given user.
	 */
	@Override
	@Deprecated
	public List<HistoryEntry> getAllHistory(String remoteUri) {
		ContentResolver cr = oblafenClient.getContext().getContentResolver();

		return HistoryHandler.getHistoryForUri(cr, remoteUri, oblafenClient.getLocalUserUri());
	}
	
	/**
	 * Returns all the history for the given remote user and the given type.
	 */
	@Override
	@Deprecated
	public List<HistoryEntry> getAllHistory(String remoteUri, int type) {
		ContentResolver cr = oblafenClient.getContext().getContentResolver();

		return HistoryHandler.getHistoryByUriAndType(cr, remoteUri, type, oblafenClient.getLocalUserUri());
	}

	@Override
	@Deprecated
	public List<HistoryEntry> getCallHistory() {
		ContentResolver cr = oblafenClient.getContext().getContentResolver();

		return HistoryHandler.getAllCallHistory(cr, oblafenClient.getLocalUserUri());
	}
	
	@Override
	@Deprecated
	public List<HistoryEntry> getHistoryPreview() {
		ContentResolver cr = oblafenClient.getContext().getContentResolver();

		return HistoryHandler.getFileTransferSummaries(cr, oblafenClient.getLocalUserUri());
	}
	
	
	/**
	 * Return number of unread missed calls
	 */
	@Override
	public int getMissedCallCount() {
		ContentResolver cr = oblafenClient.getContext().getContentResolver();

		oblafenClient.getLocalUserUri();
		return HistoryHandler.getUnreadMissedCallCount(cr, oblafenClient.getLocalUserUri());
	}

	/**
	 * Return recent conversations
	 * @param maxAgeInMillis max age of conversation in milliseconds
	 * @return a list of user URIs for recent contacts
	 */
	@Override
	public List<String> getRecentConversations(long maxAgeInMillis) {
		// Builds on getHistoryPreview, the file transfer summaries for the local user, and keeps
		// each remoteUri whose timestamp is less than maxAgeInMillis before now. Example: with
		// 60000, an entry 30 s old is kept and one exactly 60 s old is not; a future timestamp
		// gives a negative age and is kept.
		List<HistoryEntry> historyList = getHistoryPreview();
		List<String> result = new ArrayList<String>();
		long now = System.currentTimeMillis();
		for (HistoryEntry history : historyList) {
			if (now - history.timestamp < maxAgeInMillis) {
				result.add(history.remoteUri);
			}
		}
		return result;
	}

	/**
	 * Get the total number of messages in a group chat session
	 * @param sessionId Session id for which to find message count
	 * @return Count of messages contained in the session
	 */
	public int getMsgCountBySessionId (String sessionId){
		ContentResolver cr = oblafenClient.getContext().getContentResolver();
		int count = HistoryHandler.getGroupMessageCount(cr, sessionId);
		Log.logToSinks("HistoryServiceImp: getMsgCountBySessionId : count=", count);
		return count;
	}

	public int getMsgCountBySessionIdAndTimestamp (String sessionId, long timestamp){
		ContentResolver cr = oblafenClient.getContext().getContentResolver();
		// Counts the session's messages before the given timestamp through
		// HistoryHandler.getCountBeforeDate.
		int count = HistoryHandler.getCountBeforeDate(cr, sessionId, timestamp);
		Log.logToSinks("HistoryServiceImp: getMsgCountBySessionId : count=", count);
		return count;
	}


	/**
	 * Get unread message count
	 */
	@Override
	public int getUnreadMsgsCount() {
		ContentResolver cr = oblafenClient.getContext().getContentResolver();

		int count = HistoryHandler.getUnreadCount(cr, oblafenClient.getLocalUserUri());
		Log.logToSinks("HistoryServiceImp: getUnreadMsgsCount : count", count);
		return count;
	}
	
	/**
	 * Get unread message count for given user
	 */
	@Override
	public int getUnreadMsgsCount(String chatSenderId){
		Log.logToSinks("HistoryServiceImpl: getUsersWithUnreadMsgs: remoteUri :", chatSenderId);
		ContentResolver cr = oblafenClient.getContext().getContentResolver();
		// Counts unread messages from chatSenderId within the local user's rows.
		return HistoryHandler.getUnreadCountForUser(cr, chatSenderId, oblafenClient.getLocalUserUri());
	}
	
	/**
	 * Get a list of users who have sent unread messages
	 * @return list of user uri who have sent messages
	 */
	@Override
	public List<String> getUsersWithUnreadMsgs() {
		ContentResolver cr = oblafenClient.getContext().getContentResolver();
		return HistoryHandler.getUsersWithUnreadMsgs(cr, oblafenClient.getLocalUserUri());
	}



	/**
	 * Mark all messages in history from the given remote user as read
	 */
	@Override
	public void markAllMsgsAsRead(String remoteUri){
		ContentResolver cr = oblafenClient.getContext().getContentResolver();
	        // Not limited to the local user: the remote URI is the only filter passed.
	        HistoryHandler.markRemoteUriAsRead(cr, remoteUri);
	}
	
	public boolean markAsMissed(long rowId, boolean isMissedCall) {
		ContentResolver cr = oblafenClient.getContext().getContentResolver();
		// Delegates to HistoryHandler.setExtraAndReadByRowId with the flag and returns its result.
		return HistoryHandler.setExtraAndReadByRowId(cr, rowId, isMissedCall);		
	}

	@Override
	public void markAsRead(HistoryEntry entry, boolean isRead) {
		if (entry != null) {
			// The provider row is written first and the in-memory visible flag then mirrors it, so
			// addToHistory's comparison sees matching state; with rowId -1 only the object
			// changes.
			markAsRead(entry.rowId, isRead);
			entry.visible = isRead;
		}
	}
	
	public void markAsRead(long rowId, boolean isRead) {
		// Only -1 means no row here; any other value is passed to the provider.
		if (rowId != -1) {
			HistoryHandler.markReadByRowId(oblafenClient.getContext().getContentResolver(), rowId, isRead);
		}
	}
	
	public boolean updateHistoryEntry(HistoryEntry entry) {		
		// A negative rowId means the entry was never stored and returns false without a query;
		// rowId 0 is let through.
		if (entry.rowId < 0){
			return false;
		}
		
		ContentResolver cr = oblafenClient.getContext().getContentResolver();
	        boolean isUpdated = HistoryHandler.updateEntry(cr, entry);
		Log.log("HistoryServiceImpl: updateHistoryEntry: isUpdated=", isUpdated, ", entry=", entry);
		// Listeners hear of the change only when the provider reports an update.
		if(isUpdated)
			fireHistoryEntryUpdatedEvent(entry);
		return isUpdated;		
	}

	private void fireHistoryEntryUpdatedEvent(HistoryEntry historyEntry){
		// Not synchronized: callbacks run on a snapshot without this object's lock, and a throwing
		// listener is printed while the rest are still called.
		HistoryListener[] historyListeners = getListeners();
		
		for (HistoryListener listener : historyListeners){
			try{
				listener.onHistoryEntryUpdated(historyEntry);
			}catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private void fireGroupChatEntryUpdatedEvent(GroupChatEntry groupChatEntry){
		HistoryListener[] historyListeners = getListeners();

		for (HistoryListener listener : historyListeners){
			try{
				listener.onGroupChatEntryUpdated(groupChatEntry);
			}catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 *  Return social network service id as Int
	 * @return social network service id
	 */
	public static final int getSns(String snsService) {
		// Substrings are tested in a fixed, case-sensitive order: facebook 0, google 1, twitter 2,
		// sms -10, and anything else or null -1. A value containing both "google" and "sms"
		// therefore gives 1, and "Facebook" gives -1.
		if (snsService == null) {
			return -1;
		}

		if (snsService.indexOf("facebook") > -1) {
			return 0;
		}
		else if (snsService.indexOf("google") > -1) {
			return 1;
		}
		else if (snsService.indexOf("twitter") > -1) {
			return 2;
		}
		else if (snsService.indexOf("sms") > -1) {
			return -10;
		}
		return -1;
	}

	public void addIncomingMessageEntryToHistory(String remoteUri, HistoryEntry historyEntry)
	{}

	@Override
	public List<String> getRecents() {
		return HistoryHandler.getRecentContacts(oblafenClient.getContext().getContentResolver(), oblafenClient.getLocalUserUri());
	}


	@Override
	public ArrayList<HistoryEntry> getAllGroupHistory(String sessionId){
		ContentResolver contentResolver = oblafenClient.getContext().getContentResolver();
		// Selected by session id only; unlike most queries here, no owner filter is passed.
		return HistoryHandler.getGroupHistory(contentResolver, sessionId);
	}


	@Override
	public List<HistoryEntry> getGroupHistoryPreview()
	{
		ContentResolver contentResolver = oblafenClient.getContext().getContentResolver();
		// Group previews come from HistoryHandler.getLegacyHistory for the local user.
		List<HistoryEntry> list = HistoryHandler.getLegacyHistory(contentResolver, oblafenClient.getLocalUserUri());
		return list;}

	public HistoryEntry getHistoryEntry(int type, String mid){
		// Looked up by type and message id within the local user's rows.
		return HistoryHandler.getEntryByTypeAndMsgId(oblafenClient.getContext().getContentResolver(), type, mid, oblafenClient.getLocalUserUri());
 	}
	
	public HistoryEntry getHistoryEntryById(String id){
		// Matches the id against message id or content5, with no owner filter.
		return HistoryHandler.getEntryByMsgIdOrContent5(oblafenClient.getContext().getContentResolver(), id);
	}
	
	@Override
	@Deprecated
	public HistoryEntry getHistoryEntry(long rowId){
		return HistoryHandler.getEntryByRowId(oblafenClient.getContext().getContentResolver(), rowId, oblafenClient.getLocalUserUri());
	}	
	
	public void addLocationToHistory(LocationShareInfo locationInfo, HistoryEntry historyEntry){
		// The type is forced to TYPE_11 whatever the caller set.
		historyEntry.type = HistoryEntry.TYPE_11;
		if (locationInfo != null){
			// remoteUri falls back first to the location's remoteUri and then, when still null or
			// empty, to the local user URI; with a null locationInfo neither fallback runs and
			// content and messageId stay as given.
			if (historyEntry.remoteUri == null){
				historyEntry.remoteUri = locationInfo.remoteUri;
			}
			if (historyEntry.remoteUri == null || historyEntry.remoteUri.length() == 0){
				historyEntry.remoteUri = oblafenClient.getLocalUserUri();
			}
			historyEntry.content = locationInfo.toString();
			historyEntry.messageId = locationInfo.msgId;
		}
		// The display name is cleared; a zero timestamp is replaced with the current time.
		historyEntry.remoteDisplayName = null;
		if (historyEntry.timestamp == 0){
			historyEntry.timestamp = System.currentTimeMillis();
		}
		// Incoming locations are stored unread; outgoing ones keep the caller's visible value.
		if (historyEntry.outgoing == false){
			historyEntry.visible = false;
		}
		addToHistory(historyEntry.remoteUri, historyEntry);
	}

    public boolean updateGroupChatEntry(GroupChatEntry groupChatEntry) 
    {		
        // Listeners are notified only when the provider reports the row as updated.
        boolean isUpdated = HistoryHandler.updateGroupChatEntry(oblafenClient.getContentResolver(), groupChatEntry);
        if(isUpdated)
            fireGroupChatEntryUpdatedEvent(groupChatEntry);
        return isUpdated;		
    }

    public boolean updateGroupChatSessionState(String sessionId, int state, String endReason)
	{
		ContentResolver contentResolver = oblafenClient.getContentResolver();
		int updatedRows = 0;
		// A null sessionId writes nothing and returns false without an event; otherwise state and
		// end_reason change on every row with that group_session_id.
		if(sessionId != null)
		{
			ContentValues values = new ContentValues();
			values.put("state", state);
			values.put("end_reason", endReason);
			updatedRows = contentResolver.update(GroupChatContract.CONTENT_URI, values, "group_session_id=?", new String[] {sessionId});
		}
		Log.logToSinks("HistoryServiceImpl: markGroupChatSessionAsDeparted: updatedRows=", updatedRows);
		boolean isUpdated = (updatedRows > 0);
		if (isUpdated) {
			// fetch the entry again to send current values to the listener
			GroupChatEntry ge = HistoryHandler.getGroupChatEntry(contentResolver, sessionId);
			fireGroupChatEntryUpdatedEvent(ge);
		}
		return isUpdated;
	}

    public boolean updateThumbnails(String sessionId, int type, byte[] data)
    {
    	ContentResolver contentResolver = oblafenClient.getContentResolver();
    	int updatedRows = 0;
    	// A null sessionId returns false; otherwise every row with this session_id gets the new
    	// type and data, while data1 to data3 keep their values.
    	if(sessionId != null)
    	{
    		ContentValues values = new ContentValues();
    		values.put("session_id", sessionId);
    		values.put("type", type);
    		values.put("data", data);
    		
    		updatedRows = contentResolver.update(ThumbnailsTable.CONTENT_URI, values, "session_id=?", new String[] {sessionId});
    	}
    	Log.logToSinks("HistoryServiceImpl: updateThumbnails: updatedRows=", updatedRows);
    	boolean isUpdated = (updatedRows > 0);
    	if (isUpdated) {
    		HistoryHandler.getThumbnail(contentResolver, sessionId);
    	}
    	return isUpdated;
    }    

}
