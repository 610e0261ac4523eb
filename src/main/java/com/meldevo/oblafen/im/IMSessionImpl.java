/*
 * Wraps one native chat session, one-to-one or group, and connects it to the messaging service and
 * the history store. A caller creates the object, calls addInitialParticipants if needed, then
 * calls init; after that the native layer drives it through private callbacks such as
 * onSessionEstablished, onSessionEnded, onMessageReceived and onParticipantUpdate. The state field
 * starts at 0, becomes 5 on establishment and 10 on end. While it is 0, sent messages are written
 * to history and queued in msgBuffer, and added participants are queued in participantsToAdd; both
 * queues are flushed when the state turns 5. On end, queued messages are marked failed and the
 * session is removed from the service, while group participants are mirrored into persistent
 * entries by syncPersistentParticipants.
 */
package com.meldevo.oblafen.im;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.im.IMParticipant;
import oblafen.im.IMSession;

/**
 * 
 * @hide
 *
 */
public class IMSessionImpl implements IMSession {
    /**
     * Releases the native side of this object; finalize calls it, so it runs when the object is
     * collected.
     */
    private synchronized native void free();
    private native void nativeTerminate();
    private native void nativeAccept();
    private native void nativeReject();
    private native void nativeNotifyIsComposing(boolean isComposing);
    /**
     * Returns the message id the native layer assigns to the sent message; onMessageSent later
     * reports success or failure against that id.
     */
    private native String nativeSendMessage(String contentType, byte[] bytes);
    private native String nativeSendPrivMessage(String remoteUri, String contentType, byte[] bytes);
    private native void nativeAddParticipant(String remoteUri);
    private native int nativeGetEndReason();
    private native boolean nativeIsGroupChat();
    private native String nativeGetSessionId();
    private native String nativeGetContributionId();
    private native String nativeGetInitiatorUri();
    private native String nativeGetInitiatorDisplayName();

    private native String nativeGetRemoteUri();
    private native String nativeGetRemoteDisplayName();    
    private native String nativeGetSubject();
    private static native void initIDs();
    static {
        initIDs();
    }
    
    private static final String CONTENT_TYPE_MESSAGE = "text/plain;charset=UTF-8"; // Default charset is UTF8 according to GSMA spec
    private static final String CHARSET_UTF8 = "UTF-8";
    
    /**
     * Both service references stay null until init runs, and syncPersistentParticipants and
     * isMyself check for that case.
     */
    private InstantMessagingServiceImpl service;
    private HistoryServiceImpl historyService;
    private long peer;
    private String myselfUri;
    private boolean isIncoming;
    private ArrayList<IMParticipant> participants;
    private HashMap<String, IMParticipant> participantstMap;
    /**
     * Session state as seen by this class: 0 until established, 5 once established or adopted, and
     * 10 after the session has ended.
     */
    private int state = 0;    
    private long initTimestamp; // the time stamp when the session object is created.
    // When this is received or created, sessionId will be set.
    private String sessionId;    
    private String firstMessage;
    private long firstMessageTimestamp;
    /**
     * Set only by init for group chats; setAdoptedSession reads and updates it, so it must run
     * after a group-chat init.
     */
    private GroupChatEntry groupChatEntry;
    /**
     * Shared counter across all instances; each constructor takes the next value as
     * sessionObjectId, which only labels log lines.
     */
    private static int sessionCount; 
    private int sessionObjectId;
    
    /**
     * @hide
     */
    private ArrayList<GroupChatParticipantEntry> initialGroupParticipantEntries;

    /**
     * Invitees stored by addInitialParticipants and turned into participants by init for outgoing
     * group chats, then set to null so they are processed only once.
     */
    private String[] initialParticipants;
    
    /**
     * @hide
     */
    private ArrayList<HistoryEntry> initialInvitationEntries;

    /**
     * When true, getSessionId returns the stored id instead of asking the native layer for the
     * contribution id.
     */
    boolean isMergeWithOldId = false;

    /**
     * Remote users currently reported as typing, kept without duplicates by onIsComposingUpdate.
     */
    private final List<Uri> isComposingList = new ArrayList<Uri>(1);
    
    /**
     * Messages written to history while the state was 0, waiting to be sent; every access
     * synchronizes on this list.
     */
    private final ArrayList<HistoryEntry> msgBuffer = new ArrayList<HistoryEntry>(5);
    /**
     * URIs added while the state was 0; addParticipantsDelayed sends them once the session is
     * established.
     */
    private final ArrayList<String> participantsToAdd = new ArrayList<String>(5);
    
    private boolean hasFirstParticipantJoined;
    private boolean isDummyInitDone;
    
    public IMSessionImpl() {
        // Pre-increment makes the first session object id 1.
        sessionObjectId = ++sessionCount;
    }
   
    @Override
    protected void finalize() {
        free();
    }
    
    /*package*/ void init(InstantMessagingServiceImpl service, HistoryServiceImpl historyService, String myselfUri, boolean isIncoming, String firstMessage, String sessionId) {
        this.service = service;
        this.historyService = historyService;
        this.myselfUri = myselfUri;
        this.isIncoming = isIncoming;
        this.firstMessage = firstMessage;
        this.initTimestamp = System.currentTimeMillis();
        // The contribution id is read first so that getSessionId and the log prefix already have a
        // value before any merge decision is made.
        this.sessionId = nativeGetContributionId();

        // For an incoming group chat the native subject replaces the passed first message, so
        // firstMessage then holds the subject.
        if(isGroupChat() && isIncoming) {
            this.firstMessage = nativeGetSubject();
        }
        if(isGroupChat() && !isIncoming) {
            // If this is an outgoing session the session Id needs to be merged into the
            // original session.
            isMergeWithOldId = (sessionId != null && sessionId.length() > 0);
            // Merging needs a non-empty id; with null or "" the contribution id read above is
            // kept.
            if(isMergeWithOldId) {
                addLogInternal("init mergetWithOldSession: ", sessionId);
                this.sessionId = sessionId;
            }
        }
        
        if(isGroupChat()) {
            // Runs after the merge step, so the entry is looked up with the final session id.
            groupChatEntry = service.getOrCreateGroupChatEntry(this);

            if(isIncoming) {
                // Add initial participants to the db
                addLogInternal("init: add initial participants");
                addInitialParticipantsToDb();
            } else {
                // Save the initial participants here for outgoing chats
                if(initialParticipants != null) {
                    initialInvitationEntries = new ArrayList<HistoryEntry>(initialParticipants.length);

                    HistoryEntry historyEntry = null;
                    for(String participant : initialParticipants) {
                        // Invitees start with participant state 4.
                        participants.add(new IMParticipant(participant, null, 4));
                        // Also add "invitation sent to status" in the chat
                        historyEntry = addParticipantToHistory(participant, null, 4);
                        initialInvitationEntries.add(historyEntry);
                    }
                    initialParticipants = null;
                    // Passes false so that storing the initial invitees writes participant entries
                    // but adds no participant events to history.
                    syncPersistentParticipants(false);
                }
            }            
        }
        addLogInternal("init: sessionId=", this.sessionId, 
                ", isIncoming=", isIncoming, 
                ", firstMessage=", this.firstMessage, 
                " isMergeWithOldId ", isMergeWithOldId);
    }
    
    void setIsRejoinSession(boolean isRejoinSession) {
        addLogInternal("setIsRejoinSession");
        // Read by shouldAddSessionEndedEvent; a rejoin is handled like an incoming session there,
        // so an end event counts only if the session had been established.
        this.isOutgoingRejoin = isRejoinSession;
    }

    void setAdoptedSession(String rejoinId) {
        // The state is set directly, not through onSessionStateChanged, so this method does not
        // send queued messages or delayed participants and does not notify the UI.
        state = 5; // The rejoined session is treated as established
        // Reopen the group chat entry since this session will start to run again
        if(isIncoming) {
            // The entry is written back only when its state was not already 0, which avoids a
            // needless update.
            if(groupChatEntry.state != 0) {
                groupChatEntry.state = 0;
                groupChatEntry.endReason = null;
                service.updateGroupChatEntry(this, groupChatEntry);
            }
        } else {
            // This will for the outgoing chat be the new/current SIP subject
            firstMessage = nativeGetSubject();
        }
        
        // If this is a rejoined incoming session we will have a rejoin id
        // save it for later
        if(rejoinId != null) {
            // A second update follows the one above when the session is also incoming and
            // reopened; each writes the same entry object.
            groupChatEntry.extra2 = rejoinId;
            service.updateGroupChatEntry(this, groupChatEntry);
        }
    }
    
    @Override
    public String getSubject() {
        return nativeGetSubject();
    }

    @Override
    public String getContributionId() {
        return nativeGetContributionId();
    }
    
    @Override
    public int getState() {
        return state;
    }

    /**
     * Returns the Id used to identify a session. For an outgoing group chat
     * merged into an existing session this is the original session Id,
     * otherwise it is the contribution Id.
     */
    @Override
    public String getSessionId() {
        // For a non-merged session each call goes to the native layer, so the value follows the
        // current native contribution id.
        if(isMergeWithOldId) {
            return sessionId; // Merge with old, the id is in this case the persistent Id
        }
        
        return nativeGetContributionId();
    }

    @Override
    public String getRemoteUri() {
        return nativeGetRemoteUri();
    }
    
    @Override
    public String getRemoteDisplayName() {
        return nativeGetRemoteDisplayName();
    }
    
    public void addLogInternal(Object ... logs) {
        // All work, including the native getSessionId call, is skipped when debug logging is off.
        if(Log.isDebugEnabled()) {
            // One extra slot at the front holds a prefix such as "IMSession[3-abc]: ", built from
            // sessionObjectId and getSessionId; the caller's values follow in order.
            Object[] objs = new Object[logs.length + 1];
            StringBuilder sb = new StringBuilder("IMSession[");
            sb.append(sessionObjectId);
            sb.append("-");
            sb.append(getSessionId());
            sb.append("]: ");
            objs[0] = sb.toString();
            for(int i = 1; i < objs.length; ++i) {
                objs[i] = logs[i-1];
            }
            Log.logToSinks(objs);
        }
    }
    
    @Override
    public boolean isMostRecent() {
        // Looks up by the stored sessionId field and compares by identity, so an older object for
        // the same id returns false once a newer one is registered.
        IMSession currentSession = service.getSessionWithId(sessionId);
        if(currentSession == null) {
            addLogInternal("isMostRecent: no session found");
            return false;
        }
        return (currentSession == this);
    }

    @Override
    public void sendMessage(String message) throws OblafenException {
        sendMessage(message, true);
    }

    /**
     * Returns the native message id when the message is sent at once, and null when it is buffered
     * or dropped.
     */
    private String sendMessage(String message, boolean addToHistory) throws OblafenException {
        int state = getState();
        // Both 5 and 10 take the native send path.
        if(state == 5 || state == 10) {
            // Make sure we convert to byte array in the same character set as the header indicates!!
            try {
                String msgId = nativeSendMessage(CONTENT_TYPE_MESSAGE, message.getBytes(CHARSET_UTF8));
                addLogInternal("sendMessage: msg sent, msgId=", msgId);
                if(addToHistory)
                    addToHistory(message, msgId, 0);
                return msgId;
            } catch(UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java runtime must support, so this branch exists only
                // to satisfy the checked exception.
                throw new OblafenException(11, e);
            }
        }

        // Buffer the message for later
        if(state == 0) {
            HistoryEntry msgToBeSaved = null;
            
            String time = String.valueOf(System.currentTimeMillis());
            int flag = HistoryEntry.FLAG_4096;
            if(addToHistory)
                msgToBeSaved = addToHistory(message, time, flag);
            // Only messages that were written to history are queued; with addToHistory false, or
            // when the service returns null, nothing is kept and the message is not sent later.
            if (msgToBeSaved != null) {
                synchronized (msgBuffer) {
                    msgBuffer.add(msgToBeSaved);
                }
            }
        } else if (state == 10) {
            throw new OblafenException(5);
        }
        return null;
    }

    /*package*/ void addPendingMessage(HistoryEntry msgToBeSaved) {
        try {
            String msgId = nativeSendMessage(CONTENT_TYPE_MESSAGE, msgToBeSaved.content.getBytes(CHARSET_UTF8));
            
            // update ID because now there is a message id
            msgToBeSaved.content3 = msgToBeSaved.messageId;
            msgToBeSaved.messageId = msgId;
            
            // Set IMDN flag because message already exists
            msgToBeSaved.imdnFlags |= HistoryEntry.FLAG_2048;
            boolean isUpdated = historyService.updateHistoryEntry(msgToBeSaved);
            addLogInternal("sendBufferedMessages: msgId=", msgToBeSaved.messageId, ", updated=", isUpdated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
        
    /**
     * Uses msgId and type only for group chats; one-to-one messages go to the service with -1 and
     * false instead of type.
     */
    private HistoryEntry addToHistory(String message, String msgId, int type) {
        HistoryEntry entry;
        if(isGroupChat()) {
            addLogInternal("sendMessage: add to group history: sessionId=", getSessionId());
            entry = service.addGroupMessageToHistory(
                    getSessionId(), 
                    getRemoteUri(), 
                    message, msgId, type);
        } else {
            // getRemoteUri is the peer here, so a one-to-one entry is keyed by msgId and the
            // remote URI.
            entry = service.addToHistory(
                    msgId, 
                    getRemoteUri(), 
                    message, -1, false);
        }
        return entry;
    }
    
    @Override
    public void accept() { // start
        // The native accept runs first; the group-chat follow-up is the empty initGroupChat.
        nativeAccept();
        if(isGroupChat()) {
            initGroupChat();
        }
    }

    @Override
    @Deprecated
    public void initGroupChat() {
        // Nothing to do in this method
    }

    /**
     * Loads the stored participant entries, appends one for each participant whose URI is missing,
     * and saves the whole list only if anything was appended; with stored [A] and participants A
     * and B, it saves [A, B].
     */
    private void addInitialParticipantsToDb() {
        if(participants != null) {
            boolean hasChangedParticipants = false;
            List<GroupChatParticipantEntry> entries = service.getGroupParticipantEntries(this);
            for(IMParticipant participant : participants) {
                GroupChatParticipantEntry entry = 
                    getGroupParticipantEntry(entries, participant.uri.getUri());
                if(entry == null) {
                    entry = new GroupChatParticipantEntry();
                    entry.uri = participant.uri.getUri();
                    entry.displayName = participant.uri.displayName;
                    entry.sessionId = getSessionId();
                    entries.add(entry);
                    hasChangedParticipants = true; 
                }
            }
            if(hasChangedParticipants) {
                HistoryHandler.saveGroupParticipants(service.getContentResolver(), getSessionId(), entries);
            }
        }
    }

    @Deprecated
    private void addInitialParticipantsToDb_OLD() {
        if(participants != null) {
            for(IMParticipant participant : participants) {
                try {
                    // Participant state 0 is recorded as status 4; any other state is recorded
                    // unchanged.
                    int status = participant.state == 0 ? 4 : participant.state;
                    addLogInternal("addInitialParticipantsToDb: participant: ", 
                            participant.uri.getUri(), ", state=", participant.state);
                    
                    addParticipantToHistory(
                            participant.uri.getUri(), 
                            participant.uri.displayName, 
                            status);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    @Override
    public void terminate() {
        addLogInternal("terminate");
        // If the native layer reports the end while this call runs, the state is already 10 and
        // the check below skips a second end handling.
        nativeTerminate();
        if(getState() != 10) {
            // Simulate the terminated state if the native layer has not reported it
            addLogInternal("terminate: simulate terminated state");
            // Running the end path here makes cleanup, UI notification and failure marking of
            // buffered messages happen even without a native end callback.
            onSessionEnded(0, 0);
        } 
        addLogInternal("terminate: done");
    }
    
    /**
     * Holds the msgBuffer lock for the whole flush and takes entries in insertion order; with 4
     * queued messages the lock is held for at least about 1.2 seconds because of the pauses.
     */
    private void sendBufferedMessages() {
        synchronized (msgBuffer) {
            while(msgBuffer.size() > 0) {
                try {
                    // Each entry is removed before it is sent, so one that fails is printed and
                    // dropped and the loop goes on with the next.
                    HistoryEntry msgToBeSaved = msgBuffer.remove(0);
                    if (msgToBeSaved.content != null) {
                        String msgId = nativeSendMessage(CONTENT_TYPE_MESSAGE, msgToBeSaved.content.getBytes(CHARSET_UTF8));
                        
                        // update ID because now there is a message id
                        msgToBeSaved.content3 = msgToBeSaved.messageId;
                        msgToBeSaved.messageId = msgId;
                        
                        // Set IMDN flag because message already exists
                        msgToBeSaved.imdnFlags |= HistoryEntry.FLAG_2048;
                        boolean isUpdated = historyService.updateHistoryEntry(msgToBeSaved);
                        
                        addLogInternal("sendBufferedMessages: msgId=", msgToBeSaved.messageId, ", updated=", isUpdated);
                        // Spaces consecutive native sends 300 ms apart.
                        Thread.sleep(300);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Called after the state has become 10, so the buffer is emptied and each stored entry gets
     * FLAG_2; a failing update is printed and the rest are still processed.
     */
    private void markAllBufferedMessagesAsFailed() {
        synchronized (msgBuffer) {
            while(msgBuffer.size() > 0) {
                try {
                    HistoryEntry msgToBeSaved = msgBuffer.remove(0);
                    // Mark the buffered message as failed
                    msgToBeSaved.imdnFlags |= HistoryEntry.FLAG_2;
                    boolean isUpdated = historyService.updateHistoryEntry(msgToBeSaved);
                    addLogInternal("markAllBufferedMessagesAsFailed: msgId=", msgToBeSaved.messageId, ", updated=", isUpdated);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Must run after the state has left 0: addParticipant would otherwise add to participantsToAdd
     * while this loop iterates over it, and that list iterator then fails on its next step.
     */
    private void addParticipantsDelayed() {
        for(String participant : participantsToAdd) {
            addParticipant(participant, false);
        }
        participantsToAdd.clear();
    }
    
    private boolean isOutgoingRejoin;
    
    @Override
    public void notifyIsComposing(boolean isComposing) {
        addLogInternal("notifyIsComposing: isComposing=", isComposing);
        nativeNotifyIsComposing(isComposing);
    }

    @Override
    public List<Uri> getWhoIsComposing() {
        // Return the list of Uri when other participants are typing
        return isComposingList;
    }
    
    private boolean isMyself(String uri) {
        // Returns false when the service or client is not available, or when the check throws, so
        // such URIs are treated as other participants.
        if(service != null && uri != null) {
            try {
                OblafenClientImpl client = service.getOblafenClient();
                if(client != null) {
                    return client.isLocalUserUri(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // This is part of the API
    @Override
    public void addParticipant(String uri) {
        // Save the participant at the initial step of the conference
        // filter out me 
        if(isMyself(uri)) {
            addLogInternal("addParticipant: filter out myself URI, abort");
            return;
        }
        // A participant added through this method starts with state 1.
        IMParticipant participant = new IMParticipant(uri, null, 1);
        
        if(participants == null) {
            participants = new ArrayList<IMParticipant>(5);
        }

        // The duplicate check relies on how IMParticipant defines equality; only a new participant
        // triggers a persistent sync with history events.
        if (!participants.contains(participant)) {
            participants.add(participant);
            syncPersistentParticipants(true);
        }

        // Runs even when the participant was already listed, so repeating a call repeats the
        // native invite or queues the URI again.
        addParticipant(uri, true);
    }

    private void addParticipant(String uri, boolean addHistoryEntry) {
        addLogInternal("addParticipant: uri=", uri);
        // Before establishment the URI is queued; addParticipantsDelayed sends it once state 5 is
        // reached.
        if(state == 0) {
            participantsToAdd.add(uri);
        } else {
            nativeAddParticipant(uri);
        }

        if(addHistoryEntry) {
            addParticipantToHistory(uri, null, 1);
        }
    }
    
    private HistoryEntry addParticipantToHistory(String uri, String displayName, int status) {
        return null;
    }
    
    /**
     * Writes a group status message with the numeric status as text, for example status 2 stored
     * as "2".
     */
    private HistoryEntry addParticipantEventToHistory(String uri, String displayName, int status) {
        addLogInternal("addParticipantToHistory: uri=", uri, ", state=", status);
        return service.addGroupStatusMessageToHistory(getSessionId(), 
                uri, displayName, String.valueOf(status), 0, getRemoteUri());
    }
    
    /**
     * Add the initial participants
     * @param invitees participants to be invited
     * @hide
     */
    public void addInitialParticipants(String[] invitees) {
        // Replaces any existing participant list with an empty one, so this must come before init,
        // which fills it from the stored invitees.
        participants = new ArrayList<IMParticipant>(invitees.length);
        initialParticipants = invitees;
    }

    @Override
    public List<IMParticipant> getParticipants() {
        // Returns the live list, or null if no participant was ever added or reported.
        return participants;
    }

    @Override
    public boolean isIncoming() {
        return isIncoming;
    }

    @Override
    public boolean isGroupChat() {
        // Every call queries the native layer and writes a debug log line; several methods call it
        // more than once per event.
        boolean isGroupChat = nativeIsGroupChat();
        addLogInternal("isGroupChat=", isGroupChat);
        return isGroupChat;
    }

    @Override
    public Uri getInitiatorUri() {
        String uri = nativeGetInitiatorUri();
        addLogInternal("getInitiatorUri: uri=", uri);
        // The display name is fetched only when there is a URI, and null is returned without one.
        if(uri == null) {
            return null;
        }
        String dname = nativeGetInitiatorDisplayName();
        return new Uri(uri, dname);
    }
    
    public long getInitTimestamp() {
        return initTimestamp;
    }

    @Deprecated
    private void initGroupChat_OLD() {
        // Runs at most once, guarded by isDummyInitDone, and only when a first message exists.
        if(!isDummyInitDone && firstMessage != null) {
            addLogInternal("initGroupChat: firstMessage=", firstMessage);
            isDummyInitDone = true;
            if(isIncoming) {
                // Emulate a received message by sending the first message to the UI.
                onMessageReceived(nativeGetInitiatorUri(), nativeGetInitiatorDisplayName(), "text/plain", firstMessage.getBytes());
            } else {
                HistoryEntry historyEntry = null;
                if(initialParticipants != null) {
                    initialInvitationEntries = new ArrayList<HistoryEntry>(initialParticipants.length);

                    for(String participant : initialParticipants) {
                        participants.add(new IMParticipant(participant, null, 4));
                        // Add "invitation" status to the chat initial state of the GC
                        historyEntry = addParticipantToHistory(participant, null, 4);
                        initialInvitationEntries.add(historyEntry);
                    }
                    initialParticipants = null;
                }
                String time = String.valueOf(System.currentTimeMillis());
                historyEntry = service.addGroupMessageToHistory(
                        getSessionId(), 
                        getRemoteUri(), 
                        firstMessage, time, 0);
                // We send the firstMessage use this to mine out the initial group message time
                firstMessageTimestamp = historyEntry.timestamp;
            }
        }
    }
    
    // These methods are the callbacks from the native layer
    private void onSessionEstablished() {
        addLogInternal("onSessionEstablished");
        onSessionStateChanged(5);
    }

    private void onSessionEnded(int reasonCode, int statusCode) {
        // Inform that the session is ended
        addLogInternal("onSessionEnded: reason=", reasonCode, ", statusCode=", statusCode);
        // The state changes before buffered messages are failed; that ordering lets the end path
        // clean up and notify first.
        onSessionStateChanged(10);        
        // Set all pending messages to failed
        markAllBufferedMessagesAsFailed();
        addLogInternal("onSessionEnded: done");
    }

    public int getEndReason() {
        return nativeGetEndReason();
    }

    private void onSessionStateChanged(int newState) {
        addLogInternal("onSessionStateChanged: newState=", newState, " time = ", System.currentTimeMillis());
        // The previous state is kept because shouldAddSessionEndedEvent decides by the state the
        // session ended from.
        int oldState = this.state;
        this.state = newState;
        if(newState == 5) {
            // Throwable is caught so a failure while flushing still lets the UI notification at
            // the end of this method run.
            try {
                service.onSessionEstablished(this);
                // Participants are sent before the buffered messages, and both after the service
                // has been told the session is established.
                addParticipantsDelayed();
                // Send stored messages after the session is started
                sendBufferedMessages();
            } catch(Throwable e) {
                e.printStackTrace();
            }
        } else if(newState == 10) {
            try {
                try {
                    if(isGroupChat()) {
                        // For group chats this only decides whether end details are logged; the
                        // native end reason is read just for that log line.
                        boolean outgoingSessionStarted = shouldAddSessionEndedEvent(oldState);
                        addLogInternal("onSessionStateChanged: addSessionEndedEvent=", outgoingSessionStarted);
                        if(outgoingSessionStarted) {
                            addLogInternal("onSessionStateChanged: session terminated: endReason=", nativeGetEndReason());
                            addLogInternal("onSessionStateChanged: status message added");
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // Remove from list
                service.cleanSession(this);
                addLogInternal("onSessionStateChanged: session cleaned");
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
        // Notify UI about the change
        service.fireOnSessionStateChanged(sessionId, isGroupChat(), newState);
        addLogInternal("onSessionStateChanged: even fired");
    }
    
    private boolean shouldAddSessionEndedEvent(int oldState) {
        // An outgoing first session counts whatever state it ended from, for example ending from 0
        // still returns true.
        if(!isIncoming() && !isOutgoingRejoin) {
            // The outgoing initial first case 
            return true;
        }
        
        // Otherwise only if the session was established
        return oldState == 5; 
    }
    
    private void onMessageReceived(String senderUri, String displayName, String contentType, byte[] content) {
        addLogInternal("onMessageReceived: senderUri=", senderUri, ", displayName=", displayName, ", contentType=", contentType);
        // Ignore group messages sent from the conference URI
        if (isGroupChat()) {
            // In a group chat, messages whose sender URI starts with "sip:Conf" are dropped before
            // reaching the service.
            if (senderUri.startsWith("sip:Conf")) {
                addLogInternal("onMessageReceived: ignored message");
                return;
            }
        }
        
        service.fireSessionIncomingImEvent(sessionId, isGroupChat(), senderUri, displayName, content, contentType);
    }

    /**
     * Private messages skip the sender filter used for group messages and are forwarded with the
     * same session id and group flag.
     */
    private void onPrivMessageReceived(String senderUri, String displayName, String contentType, byte[] content) {
        addLogInternal("onPrivMessageReceived: senderUri=", senderUri, ", displayName=", displayName, ", contentType=", contentType);
        service.fireSessionIncomingImEvent(sessionId, isGroupChat(), senderUri, displayName, content, contentType);
    }

    private void onIsComposingUpdate(String composingContact, String displayName, boolean isComposing) {
        try {
            // A null contact means everyone stops at once: one event per listed user carrying the
            // passed flag, then the list is emptied.
            if(composingContact == null) {
                addLogInternal("onIsComposingUpdate: clearIsComposing");
                for(Uri remoteUser : isComposingList) {
                    service.fireIsComposingUpdateEvent(getSessionId(), remoteUser.getUri(), remoteUser.displayName, isComposing);
                }
                isComposingList.clear();
            } else {
                Uri remoteUser = new Uri(composingContact, displayName);
                addLogInternal("onIsComposingUpdate: remoteUser=", remoteUser, ", isComposing=", isComposing);
                if(isComposing) {
                    // The list keeps one Uri per contact, so repeated "composing" updates do not
                    // add duplicates, while the event is still fired on every update.
                    if(!isComposingList.contains(remoteUser)) {
                        isComposingList.add(remoteUser);
                    }                
                } else {
                    isComposingList.remove(remoteUser);
                }
                service.fireIsComposingUpdateEvent(getSessionId(), composingContact, displayName, isComposing);
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    private void onMessageSent(String msgId, boolean isSuccess, int code, String reasonText) {
        addLogInternal("onMessageSent: msg sent, msgId=", msgId, " success=", isSuccess);
        // Only failures change history: the entry with that message id and TYPE_9 gets FLAG_2, and
        // successful sends are just logged.
        if(!isSuccess) {
            HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_9, msgId);
            if(entry != null) {
                entry.imdnFlags |= HistoryEntry.FLAG_2;
                boolean isUpdated = historyService.updateHistoryEntry(entry);
                addLogInternal("onMessageSent: entry updated: ", isUpdated);
            }
        }
    }
    
    /**
     * Called from the native layer when a single participant is updated.
     * @param participant the participant that is updated
     * @param oldParticipantState the old state of the participant
     */
    private void onParticipantUpdate(IMParticipant participant, int oldParticipantState) {
        addLogInternal("onParticipantUpdate1: participant=", participant.uri, ", oldState=", oldParticipantState);
    }

    /**
     * Called from the native layer when the participant list is updated.
     * The list is the complete list of participants.
     * @param newParticipants
     */
    private void onParticipantUpdate(IMParticipant[] newParticipants) {
        if(newParticipants == null) {
            addLogInternal("onParticipantUpdate: null");
            return;
        }
        addLogInternal("onParticipantUpdate: size=", newParticipants.length);
        
        // The list is reused if present and filled anew on each update, so the local user never
        // appears in getParticipants.
        if(participants == null) {
            participants = new ArrayList<IMParticipant>(newParticipants.length);
        }
        
        participants.clear();
        // Keep all participants except myself
        for(IMParticipant participant : newParticipants) {
            if(!isMyself(participant.uri.getUri())) {
                participants.add(participant);
                addLogInternal("onParticipantUpdate: uri=", participant.uri, " state=", participant.state);
            }
        }
        // Persistent entries are synced from the filtered list, while the service event below
        // receives the full array, including the local user.
        syncPersistentParticipants(true);
        if(service != null) {
            service.fireParticipantUpdateEvent(sessionId, newParticipants);
        }
    }

    private void onChatConnectionState(int state) {
        addLogInternal("onChatConnectionState: state=", state);
    }

    /**
     * @hide
     */
    private void syncPersistentParticipants(boolean saveHistorEntry) {
        // Before init the service is null and nothing is synced; otherwise participants must be
        // non-null.
        if(service == null) {
            addLogInternal("syncPersistentParticipants: session not initialized");
            return;
        }
        List<GroupChatParticipantEntry> persistentParticipants = service.getGroupParticipantEntries(this);
        boolean hasChanged = false;
        // Stored entries only change for listed participants: one not listed is never removed
        // here, and the result is saved only when something changed.
        for(IMParticipant participant : participants) {
            addLogInternal("syncPersistentParticipants: uri=", participant.uri, ", state=", participant.state);
            GroupChatParticipantEntry persitentParticipantFound = 
                getGroupParticipantEntry(persistentParticipants, participant.uri.getUri());
            
            // A missing participant is stored unless its state is 3 or 5; with stored [A] and
            // participants A in state 5 and B in state 2, A is removed, B is added, both get
            // events, and [B] is saved.
            if(persitentParticipantFound == null) {
                // Add new participant unless its state is 3 or 5
                if(participant.state != 3 && 
                        participant.state != 5) {
                    addLogInternal("syncPersistentParticipants: added: uri=", participant.uri, ", state=", participant.state);
                    GroupChatParticipantEntry participantEntry = new GroupChatParticipantEntry();
                    participantEntry.uri = participant.uri.getUri();
                    participantEntry.displayName = participant.uri.displayName;
                    participantEntry.sessionId = getSessionId();
                    persistentParticipants.add(participantEntry);
                    hasChanged = true;

                    if(saveHistorEntry) {
                        // States 1 and 2 produce a history event when adding; other added states
                        // are stored without one.
                        if(participant.state == 2) {
                            addParticipantEventToHistory(
                                    participant.uri.getUri(), 
                                    participant.uri.displayName, 
                                    participant.state); 
                        } else if(participant.state == 1) {
                            addParticipantEventToHistory(
                                    participant.uri.getUri(), 
                                    participant.uri.displayName, 
                                    participant.state);
                        }
                    }
                }
            } else if(participant.state == 5) {
                // Remove a persistent participant whose state is 5
                addLogInternal("syncPersistentParticipants: removed: uri=", participant.uri, ", state=", participant.state);
                persistentParticipants.remove(persitentParticipantFound);
                hasChanged = true;
                
                if(saveHistorEntry) {
                    addParticipantEventToHistory(
                            participant.uri.getUri(), 
                            participant.uri.displayName, 
                            participant.state); 
                }
            }            
        }
        if(hasChanged) {
            HistoryHandler.saveGroupParticipants(
                    service.getContentResolver(), 
                    getSessionId(), 
                    persistentParticipants);
        }
    }
    
    /**
     * Linear search by exact, case-sensitive URI match that returns the first hit, or null for a
     * null list, a null URI or no match.
     */
    static GroupChatParticipantEntry getGroupParticipantEntry(List<GroupChatParticipantEntry> participantEntries, String uri) {
        if(participantEntries != null && uri != null) {
            for(GroupChatParticipantEntry entry : participantEntries) {
                if(uri.equals(entry.uri)) {
                    return entry;
                }
            }
        }
        return null;
    }
}
