/*
 * Java half of an instant-messaging service whose sending and session setup run through native
 * methods. It sends one-to-one messages and SMS over IP and records them in history, and it tracks
 * active group chat sessions. Incoming events are passed to three listener lists, and repeats of
 * LiveCast messages are dropped for a short time. The constructor binds the native side, and
 * onInit must run before anything writes history. While offline, group messages are stored as
 * queued history entries. On reconnect, when no "groupchat" service exists, a
 * SendQueuedMessagesTask hands them to sessions through sendQueuedSessionMessages.
 */
package com.meldevo.oblafen.im;

import android.content.ContentResolver;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.im.IMParticipant;
import oblafen.im.IMSession;
import oblafen.im.ImSessionListener;
import oblafen.im.InstantMessageListener;
import oblafen.im.InstantMessageService;
import oblafen.im.IsComposingListener;

public class InstantMessagingServiceImpl extends InternalService implements InstantMessageService
{
	public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
    public static final String CONTENT_TYPE_LOCATION = "application/vnd.summit.tech.location+json";
    public static final String HEADER_VIDEOCAST_STREAM = "X-Videocast-Stream-Url";
    /**
     * 30,000 ms. A filter added at 10,000 ms matches repeats until 40,000 ms, and then
     * cleanFilters drops it.
     */
    private static final long LIVECAST_FILTER_VALIDITY_DURATION = 30*1000;
    /**
     * Read by getSns. Its value is mapped by HistoryServiceImpl.getSns and stored in the history
     * entry's errorCode.
     */
    public static final String SNAS_SERVICE_HEADER = "X-SNAS-Service";
    

	/**
	 * Both lists are guarded by this. Dispatch iterates over snapshot arrays, so a listener can
	 * add or remove listeners during a callback.
	 */
	private final ArrayList<InstantMessageListener> listeners = new ArrayList<InstantMessageListener>(4);// optimize maybe
	private final ArrayList<ImSessionListener> sesisonListeners = new ArrayList<ImSessionListener>(4);// optimize maybe
	
	private final ArrayList<IsComposingListener> isComposingListeners = new ArrayList<IsComposingListener>(3);// optimize maybe
	/**
	 * URIs of remote users currently composing, without duplicates. Updated under its own monitor
	 * in onIsComposingUpdate.
	 */
	private final ArrayList<String> isComposingList = new ArrayList<String>(3);// optimize maybe
	
	/**
	 * Set from the "im.Chat" capability. When false, sendMessage throws and fireIncomingImEvent
	 * drops incoming messages.
	 */
	private boolean allowed_chat = true;
	/**
	 * Null whenever no filter is live. addFilter creates the list and cleanFilters sets it back to
	 * null once it empties.
	 */
	private ArrayList<MessageFilter> msgFilters;

	private HistoryServiceImpl      historyService;
	/**
	 * True while a SendQueuedMessagesTask is flushing. onConnectionStateChanged checks it so a
	 * second flush is not scheduled on top of a running one.
	 */
	boolean isDeferredThreadRunning;

	// handle used by the native code
	private long peer;
	
	// SMSoIP status
	private static final int SMSOIP_STATUS_FAILED = 0;
	/**
	 * onSmsOverIpSent compares only against SMSOIP_STATUS_FAILED, so every other status value is
	 * recorded as success.
	 */
	private static final int SMSOIP_STATUS_SUCCESS = 1;
	
	/**
	 * Guarded by this. It can hold several sessions with the same session id, and getSessionWithId
	 * picks the one with the latest init timestamp.
	 */
	private final ArrayList<IMSessionImpl> activeSessions = new ArrayList<IMSessionImpl>(5);// optimize maybe
	
	/**
	 * Decided in onInit. When false, this service flushes queued group messages itself after
	 * reconnecting.
	 */
	private boolean isUsingRcsGroupChatService = true;

	static {
		// Runs once at class load, before any instance calls create.
		initIDs();
	}

	public InstantMessagingServiceImpl(OblafenClientImpl oblafenClient)
	{
		super(oblafenClient);
		
		// Binds the native side to this instance. terminate releases it through free.
		create(oblafenClient);
	}

	@Override
	public void onInit(OblafenClientImpl oblafenClient)
	{
		// History writes need this reference, so onInit must come before them. terminate sets it
		// back to null.
		historyService = (HistoryServiceImpl)oblafenClient.getService("history");
		
		// check down which path we should run
        if (oblafenClient.getService("groupchat") != null) 
        {
        	isUsingRcsGroupChatService = true;
        } 
        else 
        {
        	isUsingRcsGroupChatService = false;
        }
		Log.logToSinks("InstantMessagingServiceImpl: onInit: isUsingRcsGroupChatService=", isUsingRcsGroupChatService);
	}

	@Override
	public void onSignIn()
	{
		nativeAllowIncomingIMs();
	}

	@Override
	public void onSignOut()
	{
	}

	@Override
	public void onProvisioned()
	{
	}

	@Override
	public String getName()
	{
		return "im";
	}

	@Override
	public void onConnectionStateChanged(int newState) {
		// 256: connected
		if ((newState == 256) && (!isUsingRcsGroupChatService)) 
		{
			Log.logToSinks("RcsMessagingServiceImpl: onConnectioStateChanged: isDeferredThreadRunning=", isDeferredThreadRunning);
			if (!isDeferredThreadRunning) 
			{
				// Scheduled only when no flush is already running, so reconnects close together do
				// not stack flush tasks.
				TaskScheduler.schedule(new SendQueuedMessagesTask(this), 0, 500);				
			}
		}
	}
	
	final void sendQueuedSessionMessages() {
		// TYPE_9 is the type addGroupMessageToHistory writes, and content2 holds the session id it
		// stored there.
		List<HistoryEntry> queuedEntries = HistoryHandler.getQueuedEntries(oblafenClient.getContext().getContentResolver(), HistoryEntry.TYPE_9);
        if (queuedEntries != null) {
            // send messages, if any
            for (HistoryEntry entry : queuedEntries) 
            {
                // Each entry has its own try, so a failure on one entry does not stop the rest
                // from being handed over.
                try {
                	String sessionId = entry.content2;
                	if (sessionId != null)
                	{
                	    IMSessionImpl imSessionImpl = ((IMSessionImpl)getSessionWithId(sessionId));
                        if (imSessionImpl == null) 
                        {
                        	// No live session has this id, so one is rebuilt from stored group
                        	// chat data. Entries whose session cannot be rebuilt stay queued
                        	// untouched.
                        	imSessionImpl = ((IMSessionImpl)startPastGroupChatSession(sessionId));
                        }
                        if (imSessionImpl != null) 
                        {
                        	imSessionImpl.addPendingMessage(entry);
                        } 
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
	}

	/**
	 * Needs a stored GroupChatEntry and at least one stored participant, or it returns null. For
	 * example, three participant rows become a three-element URI array. The old session id is
	 * passed on, so startGroupIMSession treats the start as a merge.
	 */
	private IMSession startPastGroupChatSession(String sessionId) {
		Log.logToSinks("InstantMessagingServiceImpl: startPastGroupChatSession: sessionId=", sessionId);
		oblafenClient.getLocalUserUri();
		
		GroupChatEntry entry = HistoryHandler.getGroupChatEntry(getContentResolver(), sessionId);
		ArrayList<GroupChatParticipantEntry> participants = HistoryHandler.getGroupParticipants(getContentResolver(), sessionId);
		if ((entry != null) && (participants != null) && (participants.size() > 0)) {
			String[] participantsList = new String[participants.size()];
			int i = 0;
			for (GroupChatParticipantEntry participant : participants) {
				participantsList[i++] = participant.uri;
			}
			return startGroupIMSession(participantsList, entry.subject, sessionId);
		}
		return (null);
	}
	
	@Override
	public void leaveIMSessionWithContributionID(String contributionID) {
		Log.log("InstantMessagingServiceImpl: leaveIMSessionWithContributionID: contributionID = ", contributionID);
		if (contributionID == null)
		{
			return;
		}
		try {
			IMSessionImpl sessions[];
			synchronized (this) {
				// Copied under the lock so that terminate runs outside it. Each removal takes the
				// lock again.
				sessions = activeSessions.toArray(new IMSessionImpl[activeSessions.size()]);
			}
			for (IMSessionImpl session : sessions)
			{
				Log.log("InstantMessagingServiceImpl: leaveIMSessionWithContributionID: sessionId =", session != null ? session.getSessionId() : null, " contributionID =", contributionID);
				if (contributionID.equals(session.getContributionId()))
				{
					session.terminate();
					synchronized (this) {
						activeSessions.remove(session);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		historyService.updateGroupChatSessionState(contributionID, 1, "departed");
	}

	@Override
	public void leaveAllIMSession() {
		try {
			IMSessionImpl sessions[];
			synchronized (this) {
				sessions = activeSessions.toArray(new IMSessionImpl[activeSessions.size()]);
			}
			String lastContributionId = null;
			for (IMSessionImpl session : sessions)
			{
				session.terminate();
				if (lastContributionId != session.getContributionId()) {
					lastContributionId = session.getContributionId();
					historyService.updateGroupChatSessionState(lastContributionId, 1, null);
				}
				synchronized (this) {
					activeSessions.remove(session);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void terminate()
	{
		// Only the instant-message listeners are cleared. With historyService null, no
		// history-writing method may be called after this.
		listeners.clear();
		historyService = null;
		free();
	}

	@Override
	protected void setCapability(String name, String value)
	{
		// Only the "im.Chat" capability is handled: "1" enables chat and any other value disables
		// it.
		if (name.equals("im.Chat"))
    		allowed_chat = value.equals("1");
	}

	@Override
	public String sendMessage(String to, String text, boolean addToHistory) throws OblafenException {
		if (!allowed_chat)
			throw new OblafenException(10);
		try{
			// The text is sent as UTF-8 bytes with "text/plain;charset=UTF-8" and an empty header
			// map. The inner call gets addToHistory false, so history is written once, here, with
			// sns -1 and the original text.
			String msgID = sendMessage(to, text.getBytes("UTF-8"), CONTENT_TYPE_TEXT_PLAIN + ";charset=UTF-8", new HashMap<String, String>(), false);
			if (addToHistory)
			{
				addToHistory(null, to, text, -1, false);
			}
			return msgID;
		}catch(UnsupportedEncodingException e){
			// Code 3 is also what sendSmsOverIp throws when the native send gives no id.
			throw new OblafenException(3, e);
		}
	}
	
	@Override
	public String sendMessage(String to, byte[] body, String contentType, Map<String,String> headers, boolean addToHistory) throws OblafenException
	{
		if (!allowed_chat)
			throw new OblafenException(10);
		String msgId = nativeSendMessage(to, body, contentType, headers);
		// The content-type match ignores case, so "TEXT/PLAIN;charset=UTF-8" is recorded. The body
		// is decoded with the platform default charset, not the declared one.
		if (addToHistory && contentType.toLowerCase().startsWith(CONTENT_TYPE_TEXT_PLAIN))
		{
			int sns = getSns(headers);
			addToHistory(null, to, new String(body), sns, false);
		}
		return msgId;
	}
	
	@Override
	public synchronized String sendSmsOverIp(String to, String text) throws OblafenException
	{
        // Null from the native send means failure: the exception is thrown and nothing is written
        // to history.
        String msgId = nativeSendSmsOverIp(to, text);
        Log.logToSinks("InstantMessagingServiceImpl: sendSmsOverIp: msgId=", msgId);
        if (msgId == null) {
            throw new OblafenException(3);
        }
        // msgId becomes the entry's messageId, which is how onSmsOverIpSent later finds this entry
        // to flag the outcome.
        addToHistory(msgId, to, text, -1, true);
        return msgId;
	}
	
	/**
	 * Returns -1 when headers are null or lack the SNAS header. Otherwise it returns
	 * HistoryServiceImpl's mapping of the header value.
	 */
	private int getSns(Map<String, String> headers)
	{
		if (headers == null)
		{
			return -1;
		}
		
		String snas = (headers.get(SNAS_SERVICE_HEADER));
		
		Log.logToSinks("InstantMessagingService: getsns: snas header=", snas);
		
		if (snas == null)
		{
			return -1;
		}
		else
		{
			return HistoryServiceImpl.getSns(snas);
		}
	}

	/**
	 * Builds a visible TYPE_0 entry. callId becomes messageId: null for plain messages, the SMS id
	 * for SMS over IP. sns goes into errorCode, and it is filed under msisdn.
	 */
	HistoryEntry addToHistory(String callId, String msisdn, String text, int sns, boolean isSmsOverIp)
	{
		HistoryEntry entry = new HistoryEntry(text, HistoryEntry.TYPE_0);
		entry.messageId = callId;
		entry.visible = true;
		entry.remoteUri = msisdn;
		entry.errorCode = sns;
		if (isSmsOverIp)
			entry.extraFlags |= HistoryEntry.FLAG_SMS_OVER_IP;
		historyService.addToHistory(msisdn, entry);
		return entry;
	}

	/**
	 * TYPE_10 status entry filed under contributionId, with the current time in milliseconds as
	 * its messageId. The second remoteUri assignment leaves contactUri in the entry.
	 */
	HistoryEntry addGroupStatusMessageToHistory(String sessionId, String contributionId, String displayName, String notification, int flags, String contactUri) {
		Log.logToSinks("InstantMessagingServiceImpl: addStatusEntry: remoteSessionUri=", contactUri);
		HistoryEntry entry = new HistoryEntry(notification, HistoryEntry.TYPE_10);
		entry.visible = true;
		entry.messageId = String.valueOf(System.currentTimeMillis());
		entry.remoteDisplayName = displayName;
		entry.remoteUri = contributionId;
		entry.content2 = sessionId;
		entry.remoteUri = contactUri;
		entry.extraFlags |= flags;
		historyService.addToHistory(contributionId, entry);
		return entry;
	}
	
	/**
	 * content2 carries the session id, which is the field sendQueuedSessionMessages reads back.
	 * flag is OR-ed into whatever extraFlags the new entry has.
	 */
	HistoryEntry addGroupMessageToHistory(String sessionId, String contributionId, String text, String messageId, int flag)
	{
		HistoryEntry entry = new HistoryEntry(text, HistoryEntry.TYPE_9);
		entry.visible = true;
		entry.remoteUri = contributionId;
		entry.messageId = messageId;
		entry.extraFlags |= flag;
		entry.content2 = sessionId;
		historyService.addToHistory(contributionId, entry);	
		return entry;
	}
	
	/**
	 * Returns the stored entry when one exists. Otherwise it stores and returns a new one built
	 * from the session's current remote URI, name, id, subject and the current time.
	 */
	GroupChatEntry getOrCreateGroupChatEntry(IMSessionImpl session) {
		GroupChatEntry entry = HistoryHandler.getGroupChatEntry(oblafenClient.getContentResolver(), session.getSessionId());
		if (entry == null) {
			entry = new GroupChatEntry();
			entry.remoteNumber = session.getRemoteUri();
			entry.remoteName = session.getRemoteDisplayName();
			entry.sessionId = session.getSessionId();
			entry.subject = session.getSubject();
			entry.timestamp = System.currentTimeMillis();
			historyService.addGroupChatEntry(entry);
		}
		return entry;
	}
	
	ArrayList<GroupChatParticipantEntry> getGroupParticipantEntries(IMSessionImpl session) {
		return HistoryHandler.getGroupParticipants(oblafenClient.getContentResolver(), session.getSessionId());
	}
	
	void updateGroupChatEntry(IMSessionImpl session, GroupChatEntry entry) {		
		historyService.updateGroupChatEntry(entry);
	}
	
	ContentResolver getContentResolver() {
		return oblafenClient.getContentResolver();
	}

	@Override
	public synchronized void addInstantMessageListener(InstantMessageListener listener)
	{
		// Duplicates, judged by equals, are ignored. The same rule applies to the other two add
		// methods.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeInstantMessageListener(InstantMessageListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public void addIsComposingListener(IsComposingListener listener)
	{
		if (!isComposingListeners.contains(listener))
			isComposingListeners.add(listener);
	}

	public void removeIsComposingListener(IsComposingListener listener)
	{
		isComposingListeners.remove(listener);
	}
	
	@Override
	public synchronized void addSessionListener(ImSessionListener listener)
	{
		if (!sesisonListeners.contains(listener))
			sesisonListeners.add(listener);
	}

	public synchronized void removeSessionListener(ImSessionListener listener)
	{
		sesisonListeners.remove(listener);
	}
	
	private synchronized InstantMessageListener[] getListenersArray()
	{
		return listeners.toArray(new InstantMessageListener[0]);
	}
	
	private synchronized ImSessionListener[] getSessionListenersArray()
	{
		return sesisonListeners.toArray(new ImSessionListener[0]);
	}
	
	private boolean isAutoAcceptGroupChatOn() {
		// Auto-accept is on unless the config value is exactly "0", so a missing setting counts as
		// on.
		return !"0".equals(oblafenClient.getConfig("RCS.AUTO_ACCEPT_GROUP_CHAT"));
	}

	void fireMessageSentEvent(String msgID, boolean success, int errorCode, String errorReason) {
		InstantMessageListener[] ars = getListenersArray();
		for (InstantMessageListener lst : ars) {
			// Each listener has its own try, so one that throws does not keep the rest from
			// hearing the result.
			try {
				lst.onInstantMessageSentConfirmation(msgID, success, errorCode, errorReason);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public void fireIncomingImEvent(String from, String callId, byte[] body, String contentType, Map<String,String> params) {
		// The listener's first argument is always null here, because the callback gets only the
		// sender.
		if (allowed_chat) {
			InstantMessageListener[] ars = getListenersArray();
			for (InstantMessageListener lst : ars)
				lst.onInstantMessageReceived(null, from, callId, body, contentType, params);
		}
	}

	private synchronized void addFilter(String body){
		// Expired filters are purged first, so the list holds only live bodies plus the new one.
		cleanFilters();
		if(msgFilters == null)
			msgFilters = new ArrayList<MessageFilter>(5);
		MessageFilter filter = new MessageFilter();
		filter.body = body;
		filter.validUntil = System.currentTimeMillis() + LIVECAST_FILTER_VALIDITY_DURATION;
		msgFilters.add(filter);
		Log.logToSinks("InstantMessagingServiceImpl: adding filter for: body=", body);
	}

	private synchronized boolean checkFilters(String body){
		cleanFilters();
		if(msgFilters == null)
			return false;
		for (MessageFilter filt : msgFilters) {
			// Matching is exact string equality on the decoded body.
			if(filt.body.equals(body))
				return true;
		}
		return false;
	}

	private synchronized void cleanFilters(){
		if(msgFilters == null)
			return;
		long now = System.currentTimeMillis();
		// Walks backwards so that removing by index does not shift an unvisited element. With size
		// 3, index 2 is checked before 1 and 0.
		for(int filNo = msgFilters.size() - 1; filNo > -1; filNo--) {
			if(msgFilters.get(filNo).validUntil < now)
				msgFilters.remove(filNo);
		}
		if (msgFilters.size() == 0)
			msgFilters = null;
	}

	/**
	 * The charset runs from after ";charset=" (9 chars) to the next ';' or the end. For
	 * "text/plain;charset=UTF-8;x=y", pos is 10 and substring(19, 24) gives "UTF-8". With no
	 * charset, a spaced "; charset=", or an unknown name, the platform default is used.
	 */
	private String readContent(String contentType, byte[] body) {
		String charset = null;
		int pos = contentType.indexOf(";charset=");
		if (pos != -1) {
			int pos2 = contentType.indexOf(';', pos + 1);
			if (pos2 == -1)
				charset = contentType.substring(pos + 9);
			else
				charset = contentType.substring(pos + 9, pos2);
		}
		String str;
		if (charset != null) {
			try {
				str = new String(body, charset);
			} catch (Exception e) {
				Log.logError(e, new String[] {"While decoding instant message"});
				str = new String(body);
			}
		} else
			str = new String(body);
		return str;
	}

	@Override
	public synchronized IMSession getSessionForUser(String uri)
	{
		// TODO optimize
		for (IMSession session : activeSessions)
		{
			// Returns the first one-to-one session whose remote URI equals uri. Group sessions
			// never match.
			if (uri.equals(session.getRemoteUri()) && !session.isGroupChat())
				return session;
		}
		return null;
	}

	@Override
	public synchronized IMSession getSessionWithId(String sessionId)
	{
		// TODO optimize, iterate by backwards
		IMSession latestSession = null;
		// Only a strictly greater timestamp wins. With sessions stamped 100 and 250, the 250 one
		// is returned, and a session stamped 0 is never chosen.
		long latestInitTimestamp = 0;
		if (sessionId != null)
		{
			for (IMSessionImpl session : activeSessions)
			{
				if ((session != null) && (sessionId.equals(session.getSessionId())) && (session.getInitTimestamp() > latestInitTimestamp))
				{
					latestInitTimestamp = session.getInitTimestamp();
					latestSession = session;					
				}
			}
		}
		return latestSession;
	}
	
	/**
	 * The first pass only detects the local user, so the same array is returned when it is absent.
	 * Null, empty input or an exception also returns the input unchanged.
	 */
	private String[] filterOutMyselfUri(String uris[]) {
		try {
			if ((uris != null) && (uris.length > 0)) {
				boolean found = false;
				for (String uri : uris) {
					if (oblafenClient.isLocalUserUri(uri)) {
						found = true;
						break;
					}
				}
				if (found) {
					Log.logToSinks("InstantMessagingServiceImpl: filterOutMyselfUri: myself found, filtering out");
					ArrayList<String> foundUris = new ArrayList<String>(uris.length - 1);
					for (String uri : uris) {
						if (!oblafenClient.isLocalUserUri(uri)) {
							foundUris.add(uri);
						}
					}
					return foundUris.toArray(new String[foundUris.size()]);
				} else {
					return uris;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uris;
	}

	@Override
	public IMSession startGroupIMSession(String[] participants, String subject, String sessionId)
	{		
		Log.logToSinks("InstantMessagingServiceImpl: startGroupIMSession: subject=", subject);
		// The filtered list is what becomes the session's initial participants and what gets
		// logged.
		participants = filterOutMyselfUri(participants); 
		IMSessionImpl session = nativeStartGroupIMSession(participants, subject, sessionId);
		// When the native start gives null, nothing is registered and null is returned.
		if (session != null)
		{
			Log.logToSinks("InstantMessagingServiceImpl: startGroupIMSession: ----- size: ", participants.length);
			for (String uri : participants) {
				Log.logToSinks("InstantMessagingServiceImpl: startGroupIMSession: uri=", uri);
			}
			Log.logToSinks("InstantMessagingServiceImpl: startGroupIMSession: ----- end");
			session.addInitialParticipants(participants);
			initSessionWithMergeGroupSession(session, false, subject, sessionId);
			Log.logToSinks("InstantMessagingServiceImpl: startGroupIMSession new sessionId: ", session.getSessionId(), 
					" oldSessionId: ", sessionId);
		}
		return session;
	}
	
	private synchronized void initSessionWithMergeGroupSession(IMSessionImpl session, boolean isIncoming, String subject, String sessionId) { // if sessionId != null, a merge is in progress
		// Once initialised, the session joins activeSessions, where getSessionWithId and the leave
		// methods can find it.
		session.init(this, historyService, oblafenClient.getLocalUserUri(), isIncoming, subject, sessionId);
		Log.logToSinks("InstantMessagingServiceImpl: initSessionWithMergeGroupSession  mergeOldSessionId: ", sessionId, " currentSessionId: ", 
				session.getSessionId());
		activeSessions.add(session);
	}
	
	private synchronized void initSession(IMSessionImpl session, boolean isIncoming, String adopteeId) {
		session.init(this, historyService, oblafenClient.getLocalUserUri(), isIncoming, adopteeId, null);
		activeSessions.add(session);
	}
	
	@Override
	public IMSession rejoinGroupIMSession(final String remoteSessionUri, String subject) throws OblafenException {
		Log.logToSinks("InstantMessagingServiceImpl: remoteSessionUri=", remoteSessionUri);
		// Always throws, whatever the arguments.
		throw new OblafenException(10, "This method should no longer be called!");
	}
	
	synchronized void cleanSession(IMSessionImpl session) {
		// Only logs. Sessions leave activeSessions through the leave methods.
		Log.log("InstantMessagingServiceImpl: cleanSession: sessionId = ", session != null ? session.getSessionId() : null);
	}

	public IMSession[] getActiveSessions()
	{
		// Returns a copy, so changes to the array do not reach activeSessions.
		return activeSessions.toArray(new IMSession[activeSessions.size()]);
	}
	
	void fireSessionIncomingImEvent(String sessionId, boolean isGroupSession, String remoteUserUri, String from, byte[] body, String contentType) {
		ImSessionListener[] ars = getSessionListenersArray();
		for (ImSessionListener lst : ars)
			lst.onInstantMessageReceived(sessionId, isGroupSession, remoteUserUri, from, body, contentType);
	}
	
	void fireParticipantUpdateEvent(String sessionId, IMParticipant[] participants) {
		ImSessionListener[] ars = getSessionListenersArray();
		for (ImSessionListener lst : ars)
			lst.onParticipantsUpdate(sessionId, participants);
	}

	void fireOnSessionStateChanged(String sessionId, boolean isGroupSession, int state) {
		ImSessionListener[] ars = getSessionListenersArray();
		for (ImSessionListener lst : ars) {
			try {
				lst.onSessionStateChanged(sessionId, isGroupSession, state);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private synchronized IsComposingListener[] getIsComposingListenersArray() {
		return isComposingListeners.toArray(new IsComposingListener[0]);
	}
	
	void fireIsComposingUpdateEvent(String sessionId, String remoteUserUri, String from, boolean isComposing) {
		for (IsComposingListener lst : getIsComposingListenersArray()) {
			try {
				lst.onIsComposingUpdate(sessionId, remoteUserUri, from, isComposing);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private void onSmsOverIpReceived(String phoneNumber, String content) {
		Log.logToSinks("InstantMessagingServiceImpl: onSmsOverIpReceived: phoneNumber=", phoneNumber, ", content=", content);
		// A null URI drops the message. Otherwise it goes through fireIncomingImEvent as
		// default-charset text/plain, so the allowed_chat gate applies.
		String to = oblafenClient.formatUriFromPhoneNumber(phoneNumber);
		if(to != null)
			fireIncomingImEvent(to, null, content.getBytes(), CONTENT_TYPE_TEXT_PLAIN, null);
	}
	
	private synchronized void onSmsOverIpSent(String msgId, int status) {
		// Looks up the TYPE_0 entry that sendSmsOverIp stored under this msgId. An unknown id
		// changes nothing.
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_0, msgId);
		Log.logToSinks("InstantMessagingServiceImpl: onSmsOverIpSent: msgId=", msgId, ", status=", status, ", entry=", entry);
		if (entry != null) {
			if(status == SMSOIP_STATUS_FAILED)
				entry.extraFlags = entry.extraFlags | HistoryEntry.FLAG_SMSOIP_FAILED;
			else
				entry.extraFlags = entry.extraFlags | HistoryEntry.FLAG_SMSOIP_SUCCESS;
			historyService.updateHistoryEntry(entry);
		}
	}

	public synchronized void onNewExtendedGroupChatSession(IMSessionImpl session, String participants[], String extendedFrom) { 
		session.addInitialParticipants(participants);
		// Registered as outgoing, with extendedFrom passed to init as the adoptee id.
		initSession(session, false, extendedFrom);
	}
	
	private void onInstantMessageReceived(String to, String from, String callId, byte[] body, String contentType, Map<String,String> params) {
		try {
			// Filtering applies only to text/plain bodies. The first message carrying the
			// videocast header is still delivered, and only repeats within the next 30 s are
			// dropped.
			if(contentType != null && contentType.toLowerCase().startsWith(CONTENT_TYPE_TEXT_PLAIN)) {
				String str = readContent(contentType, body);
				if (str != null) {
					if(checkFilters(str)) {
						Log.logToSinks("InstantMessagingServiceImpl: onInstantMessageReceived: filtering msg out: body=", str);
						return;
					}
					// repeats of a LiveCast message are filtered out for a limited time
					if (params != null && params.containsKey(HEADER_VIDEOCAST_STREAM))
						addFilter(str);
				}
			}
		} catch (Throwable t) {
			// Fail protection
			t.printStackTrace();
		}

		// Reached whenever no filter matched, even if decoding or filtering threw.
		fireIncomingImEvent(from, callId, body, contentType, params);
	}

	private void onInstantMessageSuccessful(String lookalike, String c3LibraryHandle) {
		// dispatch success event
		Log.logToSinks("InstantMessagingService: onInstantMessageSuccessful: callId=", c3LibraryHandle);
		// Success is reported with error code 0 and a null reason.
		fireMessageSentEvent(c3LibraryHandle, true, 0, null);
	}
	
	private void onInstantMessageFailed(String from, String c3LibraryHandle,
			int statusCode, String reason)
	{
		// dispatch fail event
		Log.logToSinks("InstantMessagingService: onInstantMessageFailed: callId=", c3LibraryHandle);
		fireMessageSentEvent(c3LibraryHandle, false, statusCode, reason);
	}
	
	OblafenClientImpl getOblafenClient() {
		return oblafenClient;
	}
	
	private void onIMSessionReceived(IMSessionImpl session) {
		Log.logToSinks("InstantMessagingService: onIMSessionReceived");
		initSession(session, true, null);
		// Listeners hear of the session only when its state is 0. It is registered in
		// activeSessions regardless.
		if (session.getState() == 0) {
			ImSessionListener[] ars = getSessionListenersArray();
			for (ImSessionListener lst : ars) {
				try {
					lst.onIncomingChatSession(session.getSessionId(), session.isGroupChat());
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
	
	private void onAdoptGroupChat(IMSessionImpl session, boolean isIncoming, String adoptedSessionId) {
		boolean autoAccept = isAutoAcceptGroupChatOn();
		Log.logToSinks("InstantMessagingService: onAdoptGroupChat: isAutoAcceptOn=", autoAccept, ", subject=", session.getSubject(), ", isIncoming=", isIncoming, ", extendedFrom=", adoptedSessionId);
		initSession(session, isIncoming, null);
		session.setAdoptedSession(adoptedSessionId);
		// Listeners are skipped only when auto-accept is on and no session is being adopted.
		if (!autoAccept || (adoptedSessionId != null)) {
			ImSessionListener[] ars = getSessionListenersArray();
			for (ImSessionListener lst : ars) {
				try {
					lst.onIncomingChatSession(session.getSessionId(), true);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
	
	private void onIsComposingUpdate(String from, String displayName, boolean isComposing) {
		Log.logToSinks("InstantMessagingService: onIsComposingUpdate: from=", from, ", displayName=", displayName, ", isComposing=", isComposing);
		synchronized (isComposingList) {
			if(isComposing) {
				if(!isComposingList.contains(from))
					isComposingList.add(from);
			} else {
				isComposingList.remove(from);
			}
		}
		// The session id is null, and displayName is passed in the listener's from position.
		fireIsComposingUpdateEvent(null, from, displayName, isComposing);
	}

	private void onPendingVoicemailIndicator(int status, String msgInfo) {
		Log.logToSinks("InstantMessagingService: onPendingVoicemailIndicator: count=", status, ", info=", msgInfo);
		InstantMessageListener[] ars = getListenersArray();
		for (InstantMessageListener lst : ars) {
			try {
				lst.onPendingVoicemailIndicator(status, msgInfo);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void sendMessageInSession(String sessionId, String text) throws OblafenException {
		IMSession session = getSessionWithId(sessionId);
		int connectionState = oblafenClient.getConnectionState();
		Log.logToSinks("InstantMessagingServiceImpl: sendMessageInSession: sessionId=", sessionId, ", connectionState=", connectionState);
		// 256: connected
		if (session != null && connectionState == 256) {
			session.sendMessage(text);
		} else {
			Log.logToSinks("InstantMessagingServiceImpl: sendMessageInSession: queueing message for session id ", sessionId);
			addGroupMessageToHistory(sessionId, null , text, String.valueOf(System.currentTimeMillis()), HistoryEntry.FLAG_4096);
		}
	}

	@Override
	public void addParticipantToSession(String sessionId, String participant) throws OblafenException {
		if (sessionId == null || participant == null) {
			return;
		}
		if (oblafenClient.isLocalUserUri(participant)) {
			Log.logToSinks("InstantMessagingServiceImpl: addParticipantToSession: ignore, tried to add myself as participant");
			return;
		}
		IMSession session = getSessionWithId(sessionId);
		int connectionState = oblafenClient.getConnectionState();
		Log.logToSinks("InstantMessagingServiceImpl: addParticipantToSession: sessionId=", sessionId, ", connectionState=", connectionState, ", session==", session);
		// 256: connected
		if (session != null && connectionState == 256) {
			session.addParticipant(participant);
		} else {
			ArrayList<GroupChatParticipantEntry> participantEntries = HistoryHandler.getGroupParticipants(oblafenClient.getContentResolver(), sessionId);
			GroupChatParticipantEntry entry = IMSessionImpl.getGroupParticipantEntry(participantEntries, participant);
			Log.logToSinks("InstantMessagingServiceImpl: addParticipantToSession: add participant to DB only for session ", sessionId, ", entry=", entry);
			if (entry == null) {
				entry = new GroupChatParticipantEntry();
				entry.sessionId = sessionId;
				entry.uri = participant;
				participantEntries.add(entry);
				HistoryHandler.saveGroupParticipants(getContentResolver(), sessionId, participantEntries);
			}
		}
	}
	
	synchronized void onSessionEstablished(IMSessionImpl session) {
		boolean isAdded = false;
		// The containment check keeps a session already added by initSession from being listed
		// twice.
		if (!activeSessions.contains(session)) {
			isAdded = activeSessions.add(session);			
		}
		Log.logToSinks("InstantMessagingServiceImpl: onSessionEstablished: sessionId=", session.getSessionId(), ", added=", isAdded);
	}

	private native void create(Object client);

	private static native void initIDs();

	private synchronized native void free();

	private native int nativeGetSmsOverIpMaxLength();

	private native String nativeSendMessage(String to, byte[] body, String contentType, Map<String,String> params);

	private native void nativeNotifyIsComposing(String to, boolean isComposing);
	
	private native IMSessionImpl nativeStartIMSession(String to);
	
	private native IMSessionImpl nativeStartGroupIMSession(String[] to, String subject, String sessionId);
	
	private native String nativeSendSmsOverIp(String to, String text);

	private native void nativeAllowIncomingIMs();
	
}
