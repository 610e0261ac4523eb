/*
 * Connects a native group chat layer to the app's history database and to registered listeners.
 * The public methods forward requests to native calls. Some of them also record the outcome in
 * history, such as sent messages, rejected sessions and delivery or display receipts. The private
 * on… callbacks reformat incoming URIs, write or update message, session and participant rows, and
 * then pass the event to each listener. The constructor attaches the instance to the native side
 * and terminate detaches it. onInit must run before any method that touches historyService. The
 * first change to connection state 256 reconnects once to the most recent stored group chats.
 */
package com.meldevo.oblafen.chat;

import android.text.TextUtils;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.beam.UiCommons;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.portal.controllers.ContactGroup;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.chat.RcsGroupChatService;
import oblafen.config.StackConfig;
import oblafen.config.UserPreferencesHandler;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Methods that write history use historyService, which stays null until onInit has run. They must
 * not be called before that.
 */
public class RcsGroupChatServiceImpl extends InternalService implements RcsGroupChatService
{
	//-----------------------------------------------------------------------------
	static
	{
		// Runs once when the class loads, before any constructor can call nativeAttach.
		nativeInit();
	}
	//-----------------------------------------------------------------------------

	private long peer;
	/**
	 * Registered listeners, with no duplicates because addGroupChatListener checks first.
	 * Callbacks iterate over a snapshot from getListeners, not over this Vector itself.
	 */
	private final Vector<RcsGroupChatListener> listeners = new Vector<RcsGroupChatListener>(3);
	/**
	 * Set in onInit by casting the client's "history" service. It is null until then.
	 */
	private HistoryServiceImpl historyService;

	/**
	 * These are the state values onChatMessageState compares against. SENT, QUEUED and SENDING OR
	 * a flag into the entry's imdnFlags, while ERROR overwrites imdnFlags.
	 */
	private static final int CHAT_MESSAGE_ERROR = -1;
	private static final int CHAT_MESSAGE_QUEUED = 1;
	private static final int CHAT_MESSAGE_SENDING = 2;
	private static final int CHAT_MESSAGE_SENT = 3;
	/**
	 * Becomes true after the first reconnect, so later changes to state 256 do not reconnect
	 * again.
	 */
	private boolean groupChatsReconnected;
	/**
	 * Only sendMessage locks this object. It wraps the history write that follows the native send.
	 */
	private Object updateDBLock = new Object();

	//To keep the data for composing notifications
	private final Hashtable<String, Uri[]> composingNotifications = new Hashtable<String, Uri[]>(20);
	//-----------------------------------------------------------------------------

	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	public RcsGroupChatServiceImpl(OblafenClientImpl client) {
		super(client);
		Log.logToSinks("RcsGroupChatServiceImpl: <init>");
		// Hands this instance and the client to the native layer. terminate reverses it with
		// nativeDetach.
		nativeAttach(this, client);
	}

	//-----------------------------------------------------------------------------
	@Override public void onInit(OblafenClientImpl client) {
		// The cast fails with ClassCastException if the "history" service is not a
		// HistoryServiceImpl.
		historyService = (HistoryServiceImpl)client.getService("history");
	}

	@Override public void terminate() {
		nativeDetach(this);
	}

	@Override
	public void onConnectionStateChanged(int state) {
		// The flag is set only after reconnectToExistingGroupChats returns. If that call throws,
		// the flag stays false and the next 256 tries again.
		if (state == 256 && !groupChatsReconnected){
			Log.logToSinks("RcsGroupChatServiceImpl: onConnectionStateChanged:");
			reconnectToExistingGroupChats();
			groupChatsReconnected = true;
		}
	}

	/**
	 * Filters the local user's own URI out of the participant list.
	 */
	private String[] filterOutMyselfUri(String[] participantUris) {
		try {
			// A null or empty array is returned unchanged.
			if (participantUris != null && participantUris.length > 0) {

				// check if my own uri is a part of the participant list
				boolean containsMyUri = false;
				// The first pass only detects the local URI, so when it is absent the original
				// array is returned and no copy is made.
				for (String participantUri : participantUris) {
					if (oblafenClient.isLocalUserUri(participantUri)) {
						containsMyUri = true;
						break;
					}
				}

				if (containsMyUri) {
					Log.logToSinks("RcsGroupChatServiceImpl: filterOutMyselfUri: myself found, filtering out");
					// Every copy of the local URI is dropped, not just the first. Example: [a, me,
					// b] gives [a, b].
					ArrayList<String> filteredList = new ArrayList<String>(participantUris.length - 1);
					for (String participantUri : participantUris) {
						if (!oblafenClient.isLocalUserUri(participantUri)) {
							filteredList.add(participantUri);
						}
					}

					return filteredList.toArray(new String[filteredList.size()]);
				}

			}
		} catch (Exception ex) {
			// If isLocalUserUri throws, the original, unfiltered array is returned below.
			ex.printStackTrace();
		}

		return participantUris;
	}

	//-----------------------------------------------------------------------------
	// RcsGroupChatService
	//-----------------------------------------------------------------------------
	@Override public void addGroupChatListener(RcsGroupChatListener listener) {
		// Adding a listener that is already registered does nothing, so each listener hears each
		// event once.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override public void removeGroupChatListener(RcsGroupChatListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The local user is removed from the participants. Subject and ContributionId are sent as
	 * feature tags only when they are non-null. History rows are created only when the native call
	 * returns an id; a null id is returned with nothing stored.
	 */
	@Override public String createGroupChat(String[] initialRcsParticipants, String subject, String broadcastId) {
		Log.logToSinks("RcsGroupChatServiceImpl: createGroupChat: contributionId=", broadcastId, ", subject=", subject);
		final String[] participantUris = filterOutMyselfUri(initialRcsParticipants);
		Map<String, String> featureTags = new HashMap<String, String>(3);
		if (subject != null) {
			featureTags.put("Subject", subject);
		}
		if (broadcastId != null) {
			featureTags.put("ContributionId", broadcastId);
		}
		if(participantUris != null){
			Log.logToSinks("RcsGroupChatServiceImpl: createGroupChat: initialParticipants size: ", participantUris.length);
			for (String participant : participantUris) {
				Log.logToSinks("RcsGroupChatServiceImpl: createGroupChat: participant: ", participant);
			}
		}
		String contributionId =  nativeCreateGroupChat(participantUris, featureTags);
		if (contributionId != null) {
			// The local user is recorded as inviter, and the current time is the creation
			// timestamp for the new rows.
			createInitialDatabaseEntries(contributionId, participantUris, oblafenClient.getLocalUserUri(), System.currentTimeMillis());
		}

		return contributionId;
	}

	@Override public void setDisplayName(String contributionId, String displayName) {
		nativeSetDisplayName(contributionId, displayName);
	}

	@Override
	public synchronized String sendMessage(String contributionId, String contentType, String content) {
		Log.logToSinks("RcsGroupChatServiceImpl: sendMessage contribId=", contributionId);
		// The native send happens before updateDBLock is taken. Its returned id, which may be
		// null, becomes the history entry's messageId.
		String msgId = nativeSendMessage(contributionId, contentType, content);
		synchronized (updateDBLock){
			// Uses FLAG_2048 when the connection state is 256 and FLAG_4096 otherwise.
			// onChatMessageState later finds the entry by messageId and adds more flags.
			int imdn = (oblafenClient.getConnectionState() == 256) ?
					HistoryEntry.FLAG_2048 : HistoryEntry.FLAG_4096;
			Log.logToSinks("RcsGroupChatServiceImpl: sendMessage contribId=", contributionId, ", imdn=", imdn);
			HistoryEntry he = new HistoryEntry(content, HistoryEntry.TYPE_9);
			he.outgoing = true;
			// A group entry has no single remote URI. The session id goes into content2, which the
			// markEntry methods later pass to nativeSendIMDN.
			he.remoteUri = null;
			he.messageId = msgId;
			he.extraFlags = 0;
			he.imdnFlags |= imdn;
			he.content2 = contributionId;
			historyService.addToHistory(null, he);
			return msgId;
		}

	}

	/**
	 * Each URI goes out in its own one-element native request. Example: five participants give
	 * five calls, with a 200 ms sleep after the calls at idx 0, 1 and 2 and no sleep after the
	 * last two.
	 */
	@Override public void addParticipants(String contributionId, String[] participants) {
		// Add participants one at a time, with a short delay between requests
		Log.logToSinks("RcsGroupChatServiceImpl: addParticipants contribId=", contributionId);

		final String[] participantUris = filterOutMyselfUri(participants);

		if (participantUris != null && participantUris.length > 0) {
			int idx = 0;
			for (String participant : participantUris) {
				Log.logToSinks("RcsGroupChatServiceImpl: addParticipants contribId=", contributionId, ", uri=",
						participant);
				try {
					final String[] smallArray = new String[1];
					smallArray[0] = participant;
					nativeAddParticipants(contributionId, smallArray);
					// Only the first few requests are followed by a delay
					if (idx < 3) {
						Thread.sleep(200);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				++idx;
			}
		}
	}

	/**
	 * Returns the entry in the provided list that has the specified uri, or null if there is none.
	 */
	private GroupChatParticipantEntry getParticipantEntry(List<GroupChatParticipantEntry> list, String uri){
		// Matching uses exact string equality on uri. Null entries in the list are skipped.
		if (uri != null && list != null){
			for (GroupChatParticipantEntry e : list){
				if (e != null){
					if (uri.equals(e.uri)){
						return e;
					}
				}
			}
		}
		return null;
	}

	protected void updateParticipantDisplayName(String contributionId, String uri, String displayName){
		try {
			// Content resolver errors are printed and swallowed, so a failed name update does not
			// stop onGroupMessage from storing the message.
			int updated = HistoryHandler.updateParticipantName(oblafenClient.getContentResolver(), contributionId, uri,
					displayName);
			Log.logToSinks("RcsGroupChatServiceImpl: updateParticipantDisplayName: updatedCount=", updated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void acceptGroupChat(String contributionId) {
		Log.logToSinks("RcsGroupChatServiceImpl: acceptGroupChat contribId=", contributionId);
		nativeAcceptGroupChat(contributionId);
	}

	@Override public void rejectGroupChat(String contributionId) {
		Log.logToSinks("RcsGroupChatServiceImpl: rejectGroupChat contribId=", contributionId);
		nativeRejectGroupChat(contributionId);

		// REJECT with state equals to 1 and reason = 'departed'
		historyService.updateGroupChatSessionState(contributionId, 1, "departed");
	}

	@Override public void leaveGroupChat(String contributionId) {
		Log.logToSinks("RcsGroupChatServiceImpl: leaveGroupChat contribId=", contributionId);
		nativeLeaveGroupChat(contributionId);
	}

	@Override public void leaveAllGroupChat() {
		Log.logToSinks("RcsGroupChatServiceImpl: leaveAllGroupChat");
		// The session list comes from the native layer, not from history. A failure to leave one
		// session does not stop the others.
		String[] allSessions = getAllGroupChats();
		if (allSessions != null){
			for (String s : allSessions){
				try {
					leaveGroupChat(s);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override public void sendComposingNotification(String contributionId, boolean enabled) {
		Log.logToSinks("RcsGroupChatServiceImpl: sendComposingNotification contribId=", contributionId, ", isTyping=",
				enabled);
		nativeSendComposingNotification(contributionId, enabled);
	}

	@Override public RcsGroupChatInfo getGroupChatInfo(String contributionId) {
		// Reformatting and local-user removal both change the native info object in place before
		// it is returned. A null info is only logged.
		RcsGroupChatInfo info = nativeGroupChatInfo(contributionId);
		if (info == null){
			Log.logToSinks("RcsGroupChatServiceImpl: getGroupChatInfo contribId=", contributionId, ", info=", null);
		} else {
			// Reformat the participant URIs and remove the local URI before they are processed by UI.
			info.reformatParticipantUriIfNeeded(oblafenClient);
			info.filterOutList(oblafenClient);
			final List<RcsGroupChatParticipant> participants = info.getParticipants();
			Log.logToSinks("RcsGroupChatServiceImpl: getGroupChatInfo contribId=", contributionId, ", info=", info);
		}
		return info;
	}

	@Override public String[] getAllGroupChats() {
		return nativeGetAllGroupChats();
	}

	@Override
	public synchronized int markMessageAsDisplayed(final String contributionId, String remoteUri, final String
			messageId) {
		Log.logToSinks("RcsGroupChatServiceImpl: markMessageAsDisplayed: remoteUri=", remoteUri, ", msgId=", messageId,
				", contribId=",
				contributionId);
		// The entry is looked up by message id alone; contributionId and remoteUri are only
		// logged. Returns the updated disposition flags, or 0 when no entry exists.
		HistoryEntry entry = historyService.getHistoryEntryById(messageId);
		if (entry != null){
			return markEntryAsDisplayed(entry);
		}
		return 0;
	}

	@Override public synchronized int markMessageAsDelivered(final String contributionId, String remoteUri, final
	String messageId) {
		Log.logToSinks("RcsGroupChatServiceImpl: markMessageAsDelivered: remoteUri=", remoteUri, ", msgId=", messageId,
				", contribId=", contributionId);
		HistoryEntry entry = historyService.getHistoryEntryById(messageId);
		if (entry != null){
			return markEntryAsDelivered(entry);
		}
		return 0;
	}

	private int markEntryAsDisplayed(HistoryEntry entry){
		// For types 9 and 0 the IMDN carries messageId. For every other type it carries content5.
		// The session id comes from content2 and the recipient from remoteUri.
		boolean useSessionId = (entry.type == HistoryEntry.TYPE_9 || entry.type == HistoryEntry.TYPE_0);

		// The id reported to the stack depends on the entry type: messageId for these types, content5 otherwise.
		nativeSendIMDN(entry.content2, new Uri(entry.remoteUri),
				useSessionId ? entry.messageId : entry.content5, HistoryEntry.FLAG_128);

		Log.logToSinks("RcsGroupChatServiceImpl: markMessageAsDisplayed: msgId=", entry.messageId);
		// Clears bit 8 and sets 0x20. Example: flags 0x0A become 0x02 and then 0x22. The new value
		// is saved and returned.
		entry.dispositionFlags &= (~8);
		entry.dispositionFlags |= 0x20;

		historyService.updateHistoryEntry(entry);
		return entry.dispositionFlags;
	}

	private int markEntryAsDelivered(HistoryEntry entry){
		boolean useSessionId = (entry.type == HistoryEntry.TYPE_9 || entry.type == HistoryEntry.TYPE_0);

		// The id reported to the stack depends on the entry type: messageId for these types, content5 otherwise.
		nativeSendIMDN(entry.content2, new Uri(entry.remoteUri),
				useSessionId ? entry.messageId : entry.content5, HistoryEntry.FLAG_1);

		Log.logToSinks("RcsGroupChatServiceImpl: markEntryAsDelivered: msgId=", entry.messageId);
		// Clears bit 2 and sets 0x10. Example: flags 0x0A become 0x08 and then 0x18. The new value
		// is saved and returned.
		entry.dispositionFlags &= (~2);
		entry.dispositionFlags |= 0x10;

		historyService.updateHistoryEntry(entry);
		return entry.dispositionFlags;
	}

	private RcsGroupChatListener[] getListeners() {
		// A copy, so listeners can be added or removed while a callback loops over the array.
		return listeners.toArray(new RcsGroupChatListener[listeners.size()]);
	}

	private void createInitialDatabaseEntries(String contributionId, String[] uriParticipants,
	                                          String inviterUri, long timestamp){
		// Participant rows are written only when no session row existed before, so repeat calls
		// for the same session do not add them again.
		boolean isNew = createInitialGroupChatEntries(contributionId, inviterUri, timestamp);
		Log.logToSinks("RcsGroupChatServiceImpl: createInitialDatabaseEntries: isNew=", isNew);
		if (isNew){
			createInitialParticipantEntries(contributionId, uriParticipants);
		}
	}

	private boolean createInitialGroupChatEntries(String contributionId, String inviterUri, long timestamp) {
		Log.log("RcsGroupChatServiceImpl: createInitialGroupChatEntries timestamp =", timestamp);
		boolean isNew = false;
		// Reads both the stored row and the live native info. The info supplies participants,
		// broadcast flag, subject and connectivity.
		GroupChatEntry gce = HistoryHandler.getGroupChatEntry(oblafenClient.getContentResolver(), contributionId);
		RcsGroupChatInfo info = getGroupChatInfo(contributionId);
		// The status entry is built from the native participant list, not from the caller's list.
		// It is added to history on every call where it is non-null, whether or not the session is
		// new.
		HistoryEntry he = HistoryHandler.createGroupInitialStatusEntry(contributionId, info.getParticipants());
		Log.log("RcsGroupChatServiceImpl: createInitialGroupChatEntries: initialEntry=", he.toString());

		if (gce == null) {
			isNew = true;
			gce = new GroupChatEntry();
			Log.log("RcsGroupChatServiceImpl: createInitialGroupChatEntries: isBroadcast=", info.isBroadcast,
					", inviterUri=", inviterUri, ", timestamp=", timestamp);
			gce.remoteNumber = inviterUri;
			gce.remoteName = null;
			gce.sessionId = contributionId;
			gce.isBroadcast = info.isBroadcast;
			gce.subject = info.subject;
			gce.timestamp = timestamp;
			Log.log("RcsGroupChatServiceImpl: createInitialGroupChatEntries: creationDate=", gce.timestamp);

			// A session already at connectivity 3 is stored as state 1 with reason "departed", as
			// onConnectivityChange does.
			if (info.connectivityState == 3){
				// No use in continuing a session that has already ended.
				gce.state = 1;
				gce.endReason = "departed";
			}

			historyService.addGroupChatEntry(gce);

		} else if (!info.subject.isEmpty()){
			gce.subject = info.subject;
			historyService.updateGroupChatEntry(gce);
		}

		// Keeps the earliest known time. Example: stored 5000 with given 4000 becomes 4000; stored
		// 3000 with given 4000 stays 3000; stored 0 becomes the given time.
		if (gce.timestamp <= 1 || gce.timestamp > timestamp){
			// if timestamp is <= 1 timestamp is broken, since can't have more than timestamp when group created
			gce.timestamp = timestamp;
			historyService.updateGroupChatEntry(gce);
		}

		if (he != null) {
			historyService.addToHistory(null, he);
		}
		return isNew;
	}

	private void createInitialParticipantEntries(String contributionId, String[] participants) {
		if (participants != null && participants.length > 0) {
			List<GroupChatParticipantEntry> groupParticipants = new ArrayList<GroupChatParticipantEntry>(participants
					.length);

			// Some sanity to make sure we dont have duplicates in participant list
			ArrayList<String> uniquePartiList = new ArrayList<String>(participants.length);

			// Keeps the first occurrence of each URI, in input order. Example: [a, b, a] saves
			// rows for a and b only.
			for (String participant : participants) {
				if (!uniquePartiList.contains(participant)) {
					uniquePartiList.add(participant);

					// Create new GC entry only if there is no existing entry
					GroupChatParticipantEntry gcpe = new GroupChatParticipantEntry();
					gcpe.sessionId = contributionId;
					gcpe.uri = participant;
					groupParticipants.add(gcpe);
				}
			}

			// All rows are saved in one call, each with only sessionId and uri set.
			HistoryHandler.saveGroupParticipants(oblafenClient.getContentResolver(), contributionId,
					groupParticipants);
		}
	}

	@Override
	public Uri[] getComposingNotifications(String contributionId){
		// Returns the composer list last cached by onComposing. It is null when nobody is
		// composing or no event has arrived for the session.
		return composingNotifications.get(contributionId);
	}
	
	public Uri[] getComposers(String contributionId){
		// Asks the native layer directly instead of reading composingNotifications. It passes a
		// Uri built from a null string as the sender.
		return nativeGetComposers(contributionId, new Uri((String)null));
	}
	
	//-----------------------------------------------------------------------------
	// Callbacks
	//-----------------------------------------------------------------------------
	private void onNewGroupChat(String contributionId, String inviterUri, String[] initialParticipantUris, int origin) {
		// The participant array is reformatted in place, so the database and the listeners both
		// get the reformatted URIs. A null array throws before either is reached, and the outer
		// catch swallows it.
		try {
			Log.logToSinks("RcsGroupChatServiceImpl: onNewGroupChat contribId=", contributionId, " inviterUri=", inviterUri,
					"participants=[", TextUtils.join(",", initialParticipantUris), "] origin=", origin);

			// Make sure to reformat the participant URI's in case they are in Dial Pad format and contain
			// spaces and other characters.
			for (int i = 0; i < initialParticipantUris.length; ++i) {
				String uri = initialParticipantUris[i];
				uri = oblafenClient.reformatUriIfNeeded(uri);
				initialParticipantUris[i] = uri;
			}

			createInitialDatabaseEntries(contributionId, initialParticipantUris, inviterUri, System.currentTimeMillis());

			// Each listener's exception is caught on its own, so one failing listener does not
			// stop the others.
			for (RcsGroupChatListener listener : getListeners()) {
				try {
					listener.onNewGroupChat(contributionId, inviterUri, initialParticipantUris, origin);
				} catch (Throwable thr) {
					thr.printStackTrace();
				}
			}
		} catch (Throwable thr) {
			thr.printStackTrace();
		}
	}

	private synchronized void onGroupMessage(String contributionId, String remoteUri, String remoteName,
	                                         String contentType, byte[] content, String messageId, int flags,
	                                         int dispositionFlags, long timestamp) {
		// Turns the raw bytes into text according to the content type and hands off to the String
		// overload. Both overloads are synchronized on this instance, so the nested call re-enters
		// the same monitor.
		try {
			Log.logToSinks("RcsGroupChatServiceImpl: onGroupMessage with bytes: contentType=", contentType);
			onGroupMessage(contributionId, remoteUri, remoteName, contentType, OblafenClientImpl.readTextFromBytes
					(contentType, content),
					messageId, flags, dispositionFlags, timestamp);
		} catch (Throwable thr) {
			thr.printStackTrace();
		}

	}

	/**
	 * Saves an incoming text/plain group chat message to the history database and notifies the listeners.
	 * The sender URI is reformatted first so that it matches what is in the history database.
	 */
	private synchronized void onGroupMessage(String contributionId, String remoteUri, String remoteName,
	                                         String contentType, String content, String messageId, int flags,
	                                         int dispositionFlags, long timestamp) {
		try {
			//save group chat messages to history database, so they may be displayed in conversation.
			remoteUri = oblafenClient.reformatUriIfNeeded(remoteUri);
			Log.logToSinks("RcsGroupChatServiceImpl: onGroupMessage contribId=", contributionId,
					" senderUri=", remoteUri, " senderDisplayName=", remoteName, " contentType=", contentType,
					" messageBody=", content, " msgId=", messageId," flags=", flags, " dispositionFlags=", dispositionFlags,
					", timestamp=", timestamp);
			if (content != null) {
				// When a display name can be parsed from remoteName, it updates the participant
				// row and is stored on the entry. Otherwise the name stays null.
				String displayName = ContactGroup.parseDisplayName(remoteName);
				if (displayName != null) {
					updateParticipantDisplayName(contributionId, remoteUri, displayName);
				}

				// The type check ignores case and matches a substring, so "Text/Plain;
				// charset=UTF-8" passes. Any other type is dropped with no history write and no
				// listener call.
				String contentTypeLower = contentType.toLowerCase();

				if( contentTypeLower.indexOf("text/plain") != -1) {  //process text/plain type
					//remove \r character
					content = content.replace("\r","");
					HistoryEntry he = new HistoryEntry(content, HistoryEntry.TYPE_9);
					he.content2 = contributionId;
					he.messageId = messageId;
					he.outgoing = false;
					he.remoteUri = remoteUri;
					he.remoteDisplayName = displayName;
					// Incoming entries start invisible. pending is true when the chat service
					// reports the sender as blocked.
					he.visible = false;
					he.dispositionFlags = dispositionFlags;
					he.pending = ServiceLocator.getInstance().getChatService().isBlockedUri(remoteUri);
					he.timestamp = timestamp;

					// The setting defaults to true. When it is false, the disposition flags get
					// the same change markEntryAsDisplayed makes (clear 8, set 0x20), but no IMDN
					// is sent.
					boolean isSendReadNotification = UserPreferencesHandler.getBooleanSetting(this.oblafenClient
							.getContext(),
							"IMDN_ENABLED", true);
					if (!isSendReadNotification) {
						Log.logToSinks("RcsGroupChatServiceImpl", ": onGroupMessage isSendReadNotification=",
								isSendReadNotification);
						he.dispositionFlags &= (~8);
						he.dispositionFlags |= 0x20;
					}

					historyService.addToHistory(remoteUri, he);
					// Runs after the message is stored, with markAsActive false. It can recreate a
					// missing session row but does not change the state of an existing one.
					reCreateGroupChatEntryIfNecessary(contributionId, false, timestamp);

					//callback to the listeners
					RcsGroupChatListener[] listeners = getListeners();
					for (RcsGroupChatListener listener : listeners) {
						try {
							// Listeners get the lower-cased content type and a display name that
							// may be null.
							listener.onGroupMessage(contributionId, remoteUri, displayName, contentTypeLower, content, flags);
						} catch (Throwable thr) {
							thr.printStackTrace();
						}
					}
				}
			}
		} catch (Throwable thr) {
			thr.printStackTrace();
		}
	}

	private void onParticipantChange(String contributionId, String uri, int type, int data) {
		try {
			// The URI is reformatted before the own-user check and the lookups, so comparisons use
			// the stored form.
			uri = oblafenClient.reformatUriIfNeeded(uri);
			// we should ignore changes that relate to our own Uri, as these should occur through other entry points.
			if (oblafenClient.isLocalUserUri(uri)) {
				return;
			}

			// Ignore notifications for group chat sessions that have no participants stored.
			List<GroupChatParticipantEntry> participants = HistoryHandler.getGroupParticipants(oblafenClient
					.getContentResolver(), contributionId);
			// Sessions with no stored participants are ignored entirely, and no listener is told.
			if (participants.size() == 0) {
				return;
			}

			GroupChatParticipantEntry participantEntry = HistoryHandler.getGroupParticipant(oblafenClient
					.getContentResolver(), contributionId, uri);
			Log.logToSinks("RcsGroupChatServiceImpl: onParticipantChange contribId=", contributionId, " participantUri=",
					uri, " participantChangeType=", type, " data=", data, ", participantEntry=", participantEntry);

			if (participantEntry == null) {
				// The URI may carry a ";user=phone" suffix that the stored participant URI does not have;
				// strip it and look the participant up again.
				if (uri.endsWith(";user=phone")) {
					// Example: "sip:+123@h;user=phone" becomes "sip:+123@h". From here on the
					// stripped URI is the one deleted, inserted and sent to the listeners.
					uri = uri.substring(0, uri.indexOf(";user=phone"));
					participantEntry = HistoryHandler.getGroupParticipant(oblafenClient
							.getContentResolver(), contributionId, uri);
				}
			}

			// Type 1 deletes the stored row if one was found, and type 0 inserts a row if none
			// exists. Other types leave the database unchanged but still reach the listeners.
			if (type == 1) {
				Log.logToSinks("RcsGroupChatServiceImpl: onParticipantChange: participant has left, entry=",
						participantEntry);
				if (participantEntry != null) {
					HistoryHandler.deleteGroupParticipant(oblafenClient.getContentResolver(), contributionId, uri);
				}

			} else if (type == 0) {
				if (participantEntry == null) {
					participantEntry = new GroupChatParticipantEntry();
					participantEntry.sessionId = contributionId;
					participantEntry.uri = uri;
					HistoryHandler.insertGroupParticipant(oblafenClient.getContentResolver(), participantEntry);
				}
			}

			RcsGroupChatListener[] listeners = getListeners();
			for (RcsGroupChatListener listener : listeners) {
				try {
					listener.onParticipantChange(contributionId, uri, type, data);
				} catch (Throwable thr) {
					thr.printStackTrace();
				}
			}
		} catch (Throwable thr) {
			thr.printStackTrace();
		}
	}

	/**
	 * Only reformats each participant URI in place and logs it. Nothing is stored and no listener
	 * is called. A null array throws at the length log and is swallowed.
	 */
	private void onFirstNotify(String contributionId, RcsGroupChatParticipant[] participants) {
		try {
			Log.logToSinks("RcsGroupChatServiceImpl: onFirstNotify: contribId=", contributionId, ", participants=",
					participants.length);

			for (RcsGroupChatParticipant participant : participants) {
				// Reformat the URIs, since it may have characters.
				participant.uri = oblafenClient.reformatUriIfNeeded(participant.uri);

				Log.logToSinks("RcsGroupChatServiceImpl: onFirstNotify: uri=" + participant.uri +
						", connectivity_state=" + participant.connectivityState);
			}
		} catch (Throwable thr) {
			thr.printStackTrace();
		}
	}

	private void addGroupStatusMessageToHistory(final String contributionId, String messageId, String participantUri,
	                                            int participantChangeType, long timestamp){
		Log.logToSinks("RcsGroupChatServiceImpl: addGroupStatusMessageToHistory: contribId=", contributionId, ", " +
				"msgId=", messageId, ", remoteUri=", participantUri, ", participantChangeType=",
				participantChangeType, ", timestamp=", timestamp);
		if (oblafenClient == null){
			Log.logToSinks("RcsGroupChatServiceImpl: addGroupStatusMessageToHistory: oblafenClient=null , ignore");
			return;
		}

		String localUri = oblafenClient.getLocalUserUri();

		// HistoryHandler builds the entry using the local user URI. It is added under
		// participantUri only when a non-null entry comes back.
		HistoryEntry entry = HistoryHandler.createGroupStatusMessageEntry(oblafenClient.getContentResolver(),
				contributionId, messageId, participantUri, participantChangeType, localUri, timestamp);
		if (entry != null){
			historyService.addToHistory(participantUri, entry);
		}
	}

	/**
	 * Does nothing if the native layer has no info for the session. Otherwise it makes sure the
	 * session row exists. A new row gets participant rows from the native list; an existing row is
	 * reset to state 0 with an empty reason when markAsActive is true.
	 */
	public void reCreateGroupChatEntryIfNecessary(String contributionId, boolean markAsActive, long timestamp){

		Log.logToSinks("RcsGroupChatServiceImpl: reCreateGroupChatEntryIfNecessary: contribId=", contributionId);
		try {
			// createInitialGroupChatEntries fetches this info again and reads its fields without a
			// null check. This null test keeps that path from running for unknown sessions.
			RcsGroupChatInfo info = getGroupChatInfo(contributionId);
			if (info != null){
				// inviterUri is null here, so a row created on this path has no remoteNumber.
				boolean isNew = createInitialGroupChatEntries(contributionId, null, timestamp);
				Log.logToSinks("RcsGroupChatServiceImpl: reCreateGroupChatEntryIfNecessary: isNew=", isNew);

				if (isNew){
					List<RcsGroupChatParticipant> participants = info.getParticipants();
					if (participants != null && participants.size() > 0){
						String[] initialParticipants = new String[participants.size()];
						int i = 0;
						for (RcsGroupChatParticipant p : participants){
							initialParticipants[i++] = p.uri;
						}
						createInitialParticipantEntries(contributionId, initialParticipants);
					}
				} else {
					if (markAsActive){
						// if the info now states this is active and old, we make sure we have the correct info in
						// database
						historyService.updateGroupChatSessionState(contributionId, 0, "");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reconnectToExistingGroupChats() {
		// Reads the count from config, defaulting to 10, and takes that many stored group chat
		// rows. Their session ids go to the native layer in one call; with no rows, an empty array
		// is passed.
		int numReconnect = oblafenClient.getIntConfig("Client.NumberGroupChatReconnect", 10);
		Log.logToSinks("RcsGroupChatServiceImpl: reconnectToExistingGroupchats: nb=", numReconnect);
		ArrayList<GroupChatEntry> entries = HistoryHandler.getGroupChatEntries(oblafenClient.getContentResolver(),
				numReconnect);
		String[] gcArray = new String[entries.size()];
		for (int i=0; i < entries.size(); i++){
			gcArray[i] = entries.get(i).sessionId;
		}
		nativeReconnectToGroupChats(gcArray);
	}

	private void onConnectivityChange(String contributionId, int connectivityState) {
		Log.logToSinks("RcsGroupChatServiceImpl: onConnectivityChange contribId=", contributionId, " connectivity=",
				connectivityState);
		try{
			// Connectivity 2 recreates or reactivates the session row using the current time.
			// Connectivity 3 marks it state 1, "departed". Other states only reach the listeners.
			if (connectivityState == 2) {
				reCreateGroupChatEntryIfNecessary(contributionId, true, System.currentTimeMillis());
			} else if (connectivityState == 3){
				historyService.updateGroupChatSessionState(contributionId, 1, "departed");
			}

			for (RcsGroupChatListener listener : getListeners()) {
				try {
					listener.onConnectivityChange(contributionId, connectivityState);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (Throwable thr){
			thr.printStackTrace();
		}
		Log.logToSinks("RcsGroupChatServiceImpl: onConnectivityChange: done");
	}

	private void onComposing(String contributionId, String[] composers, String[] displayNames) {
		try {
			Log.logToSinks("RcsGroupChatServiceImpl: onComposing=", contributionId, " composers=[",
					composers == null ? "" : TextUtils.join(",", composers), "], displayNames=[",
					displayNames == null ? "" : TextUtils.join(",", displayNames), "]");
			// A null or empty composer list clears the cache for the session. Listeners are still
			// called with the original array, which may be null.
			if (composers == null || composers.length == 0) {
				Log.logToSinks("RcsGroupChatServiceImpl: onComposing: clear ", contributionId);
				//No one is composing.
				composingNotifications.remove(contributionId);
			} else {
				//Keep the data
				Uri[] uris = new Uri[composers.length];
				int index = 0;
				for (String uri : composers) {
					String dn = null;
					// Display names are paired with composers by index, and a missing or empty
					// name becomes null. Example: composers [a, b] with names [""] give Uri(a,
					// null) and Uri(b, null).
					if (displayNames != null && index < displayNames.length) {
						dn = displayNames[index];
						if ("".equals(dn)) {
							dn = null;
						}
					}

					Log.logToSinks("RcsGroupChatServiceImpl: onComposing: add to ", contributionId, " ", uri, ", ", dn);
					uris[index++] = new Uri(uri, dn);
				}

				// The new array replaces the old one whole, so the cache holds only the latest set
				// of composers.
				composingNotifications.put(contributionId, uris);
			}

			//Callback to listeners
			for (RcsGroupChatListener listener : getListeners()) {
				try {
					listener.onComposing(contributionId, composers);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (Throwable thr){
			thr.printStackTrace();
		}
	}

	private synchronized void onChatMessageState(String contributionId, String messageId, int state){
		Log.logToSinks("RcsGroupChatServiceImpl: onChatMessageState contribId=", contributionId, " msgId=", messageId,
				" state=", state);

		// Look for the entry first, and update it only if it is found.
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_9, messageId);
		if (entry == null){
			entry = historyService.getHistoryEntry(HistoryEntry.TYPE_11, messageId);
		}

		if (entry != null) {
			// An unknown state changes no flags, but the entry is still saved.
			if (state == CHAT_MESSAGE_SENT) {
				entry.imdnFlags |= HistoryEntry.FLAG_16;
			} else if (state == CHAT_MESSAGE_QUEUED) {
				entry.imdnFlags |= HistoryEntry.FLAG_4096;
			} else if (state == CHAT_MESSAGE_SENDING) {
				entry.imdnFlags |= HistoryEntry.FLAG_2048;
			} else if (state == CHAT_MESSAGE_ERROR) {
				entry.imdnFlags = HistoryEntry.FLAG_2;
			}
			boolean ok = historyService.updateHistoryEntry(entry);
			Log.logToSinks("onChatMessageState: entry updated: ", ok);
		}


		// Listeners hear of the result only when there is a message id. QUEUED and SENDING are
		// not reported; every other state than SENT is reported to them as a failure.
		if (messageId != null && messageId.length() > 0){
			RcsGroupChatListener[] listeners = getListeners();
			for (RcsGroupChatListener listener : listeners){
				try {
					if (state == CHAT_MESSAGE_SENT){
						listener.onChatMessageSucceeded(contributionId, messageId);
					} else if (state != CHAT_MESSAGE_QUEUED && state != CHAT_MESSAGE_SENDING) {
						// errorCode is always 0
						listener.onChatMessageFailed(contributionId, messageId, 0);
					}
				}catch(Throwable t){
					t.printStackTrace();
				}
			}
		}
	}
	/**
	 * Searches types 9, 11 and 8 in that order and updates only outgoing entries. The reporting
	 * participant's status is merged into content7. Then the reported state, and the group state
	 * worked out from the participant count and content7, are ORed into imdnFlags.
	 */
	private synchronized void onGroupChatImdnReceived(String contributionId, String msgId, String uri, int state) {
		try {
			Log.logToSinks("RcsGroupChatServiceImpl: onGroupChatImdnReceived contribId=",
					contributionId, " msgId=", msgId, ", remoteUri=", uri, ", imdn=", state);

			// A stack value equal to FLAG_65536 becomes FLAG_4096 before any lookup, so content7
			// and imdnFlags receive the internal value.
			if(state == (HistoryEntry.FLAG_65536)){
				//replace with internal constant IMDN_QUEUED
				state = HistoryEntry.FLAG_4096;
				Log.logToSinks("RcsGroupChatServiceImpl: onGroupChatImdnReceived replacing stack imdn to IMDN_QUEUED");
			}

			boolean isUpdated = false;
			//try to get key in Text type
			HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_9, msgId);
			//try to get key in File type
			if(entry == null){
				entry = historyService.getHistoryEntry(HistoryEntry.TYPE_11, msgId);
			}

			//try to get key in Group Status type
			if(entry == null){
				entry = historyService.getHistoryEntry(HistoryEntry.TYPE_8, msgId);
			}

			// logImdnDebug is called even when no entry was found, with a null entry.
			historyService.logImdnDebug(entry, state, msgId);

			if(entry == null){
				Log.logToSinks("RcsGroupChatServiceImpl: onGroupChatImdnReceived: entry not found");
			} else {
				if(!entry.outgoing){
					Log.logToSinks("RcsGroupChatServiceImpl: onGroupChatImdnReceived: entry is incoming");
					//not an outgoing message
				} else {
					//adding entry status update for this participant
					if(uri != null){
						entry.content7 = UiCommons.updateDeliveryStatus(entry.content7, uri, state);
						Log.logToSinks("RcsGroupChatServiceImpl: onGroupChatImdnReceived: content7=", entry.content7);
					}

					//update sate for parent if it's group chat session message status
					final RcsGroupChatInfo groupInfo = getGroupChatInfo(contributionId);
					entry.imdnFlags |= state;
					// Without native info, only the raw state is added, because the group-wide
					// state needs the participant count.
					if(groupInfo != null){
						//calculate the new overall status of the entry
						entry.imdnFlags |= UiCommons.getGroupDeliveryState(groupInfo.getParticipants().size(), entry.content7);
					}

					isUpdated = historyService.updateHistoryEntry(entry);
					Log.logToSinks("RcsGroupChatServiceImpl: onGroupChatImdnReceived: isUpdated=", isUpdated);
				}
			}
		} catch (Throwable thr){
			thr.printStackTrace();
		}


	}

	private void onMessageTimestampUpdated(String contributionId, String msgId, long difference) {
		try {
			Log.logToSinks("RcsGroupChatServiceImpl: onMessageTimestampUpdated: msgId=", msgId, ", contribId=",
					contributionId, ", timestamp=", difference);

			// Ignore the update when chat is disabled in the stack config
			StackConfig config = oblafenClient.getStackConfig();
			// A null config does not block the update; only a config with chat disabled does.
			if (config != null && !config.chatEnabled) {
				Log.logToSinks("RcsGroupChatServiceImpl: onMessageTimestampUpdated: chat disabled");
				return;
			}

			// Update the time-stamp
			HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_9, msgId);
			if (entry == null){
				entry = historyService.getHistoryEntry(HistoryEntry.TYPE_11, msgId);
			}
			if (entry != null){
				// The value passed in is stored as the timestamp unchanged, with no arithmetic
				// applied.
				entry.timestamp = difference;
			}

			//save entry to history database
			boolean isUpdated = false;
			if (entry == null) {
				Log.logToSinks("RcsGroupChatServiceImpl: onMessageTimestampUpdated: entry not found, msgId=", msgId);
			} else {
				isUpdated = historyService.updateHistoryEntry(entry);
				Log.logToSinks("RcsGroupChatServiceImpl: onMessageTimestampUpdated: isUpdated=", isUpdated);
			}
		} catch (Throwable thr){
			thr.printStackTrace();
		}
	}

	/**
	 * Only logs the event and passes it to addGroupStatusMessageToHistory; no listener is
	 * notified.
	 */
	private void onGroupChatParticipantStatusMessage(String contributionId, String msgId, String participantUri, int
			participantChangeType, long timestamp){
		Log.logToSinks("RcsGroupChatServiceImpl: onGroupChatParticipantStatusMessage: contribId=", contributionId,
				" msgId=", msgId, " participantUri=", participantUri, " type=", participantChangeType, ", timestamp=",
				timestamp);

		addGroupStatusMessageToHistory(contributionId, msgId, participantUri, participantChangeType, timestamp);

	}

	//-----------------------------------------------------------------------------
	// Native API
	//-----------------------------------------------------------------------------
	private static native boolean nativeInit();

	private native String nativeCreateGroupChat(String[] rcsUris, Map<String, String> featureTags);

	private native void nativeAddParticipants(String contributionId, String[] rcsUris);

	private native void nativeAcceptGroupChat(String contributionId);

	private native void nativeRejectGroupChat(String contributionId);

	private native void nativeLeaveGroupChat(String contributionId);

	private native void nativeSendComposingNotification(String contributionId, boolean isComposing);

	private native void nativeSetDisplayName(String contributionId, String displayName);

	private native void nativeReconnectToGroupChats(String[] contributionIds);

	/**
	 * Returns the message id that sendMessage stores on its history entry.
	 */
	private native String nativeSendMessage(String contributionId, String featureTag, String data);
	
	private native Uri[] nativeGetComposers(String contributionId, Uri sender);

	/**
	 * Both markEntry methods ignore the returned string.
	 */
	private native String nativeSendIMDN(String contributionId, Uri to, String messageId, int dispositionFlags);

	private native static void nativeAttach(Object java, Object client);

	private native static void nativeDetach(Object java);

	//-----------------------------------------------------------------------------
	private native String[] nativeGetAllGroupChats();

	/**
	 * Callers in this class go through getGroupChatInfo instead, so they see reformatted and
	 * filtered participants.
	 */
	private native RcsGroupChatInfo nativeGroupChatInfo(String contributionId);

	/**
	 * Sign-in, sign-out and provisioning need no action here. Reconnecting is handled by
	 * onConnectionStateChanged.
	 */
	@Override
	public void onSignIn() {
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public String getName() {
		return "groupchat";
	} //-----------------------------------------------------------------------------


}
