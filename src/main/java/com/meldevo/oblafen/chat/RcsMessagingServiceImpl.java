/*
 * Connects one-to-one chat to a native messaging stack. Outgoing actions go through native
 * methods: sending text, composing notices, delivery and display receipts, blocking and extending
 * a chat to a group. The private on* handlers update the message history and pass events on to
 * registered listeners. Each sent message is written to history and gets a delivery timer that
 * reports a failure unless a receipt has been recorded first; matching receipts cancel the timer.
 * Large-mode file transfers are tracked as history entries whose content6 moves through the
 * LARGE_MODE_STATE_ values. onInit must run before any history or file-transfer work, because it
 * looks up the services these paths use.
 */
package com.meldevo.oblafen.chat;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.ft2.FileTransferSerializedServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.im.IMSessionImpl;
import com.meldevo.oblafen.im.InstantMessagingServiceImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.meldevo.utils.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.Vector;

import oblafen.chat.RcsMessagingService;
import oblafen.config.StackConfig;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.im.IMSession;
import oblafen.im.InstantMessageListener;
import oblafen.im.IsComposingListener;

public class RcsMessagingServiceImpl extends InternalService implements RcsMessagingService {

    /**
     * Header keys that onInstantMessageReceived fills for listeners; every value is a String,
     * including the boolean and numeric ones.
     */
    public static final String HEADER_IS_JUNK = "HEADER_IS_JUNK";
    public static final String HEADER_DISPOSITION_FLAG = "HEADER_DISPOSITION_FLAG";
    public static final String HEADER_TIMESTAMP = "HEADER_TIMESTAMP";

    // Native peer handle
    private long peer;

    /**
     * Remote URIs currently reported as composing, stored in reformatted form and without
     * duplicates; every access locks on the list itself.
     */
    private final ArrayList<String> isComposingList = new ArrayList<String>(3);
    /**
     * One map reused for every incoming message: it is cleared and refilled, then handed to
     * listeners while its own lock is held, so a second message cannot overwrite it during a
     * dispatch.
     */
    private final HashMap<String, String> headers = new HashMap<String, String>(5);
    /**
     * Last count passed to onPendingVoicemailUpdate; it starts at 0.
     */
    private int pendingVoicemailCount;

    /**
     * Lets sendMessage insert a history entry and onMessageTimestampUpdated read and rewrite
     * entries one at a time, so a timestamp update never runs partway through an insert.
     */
    private Object updateDBLock = new Object();
    /**
     * Instant message listeners without duplicates, guarded by this object's monitor through the
     * synchronized add, remove and copy methods. The file-transfer events are also drawn from this
     * list.
     */
    private final ArrayList<InstantMessageListener> listeners = new ArrayList<InstantMessageListener>(3);
    private final ArrayList<IsComposingListener> isComposingListeners = new ArrayList<IsComposingListener>(3);

    /**
     * Pending delivery-timeout tasks, held only weakly so this list alone never keeps a task
     * alive; cleared references are pruned in stopRcsDeliveryTimeoutTask.
     */
    private final Vector<WeakReference<RcsDeliveryTimeoutTask>> deliveryTimerTasks = new Vector<WeakReference<RcsDeliveryTimeoutTask>>(10);

    /**
     * The next three fields stay null until onInit resolves them by service name.
     */
    private InstantMessagingServiceImpl imServiceImpl;
    HistoryServiceImpl historyService;
    private FileTransferSerializedServiceImpl mFileTransferSerializedServiceImpl;

    /**
     * Registers this instance with the native layer right after the base class is built. The
     * static block has already run nativeInit by then.
     */
    public RcsMessagingServiceImpl(OblafenClientImpl nc) {
        super(nc);
        nativeAttach(this, nc);
    }

    /**
     * Clears local composing state before detaching from the native layer. Listeners and pending
     * delivery timers are left as they are.
     */
    @Override
    public void terminate() {
        isComposingList.clear();
        nativeDetach(this);
    }

    @Override
    public void onInit(OblafenClientImpl oblafenClient) {
        // Each cast assumes the client returns that exact implementation for the given name; a
        // different type throws ClassCastException here.
        historyService = (HistoryServiceImpl) oblafenClient.getService("history");
        imServiceImpl = (InstantMessagingServiceImpl) oblafenClient.getService("im");
        mFileTransferSerializedServiceImpl = (FileTransferSerializedServiceImpl) oblafenClient.getService("ft2");
    }

    @Override
    public String getName() {
        return "chat";
    }

    /**
     * Adding the same listener twice has no effect, because contains uses equals.
     */
    @Override
    public synchronized void addInstantMessageListener(InstantMessageListener listener) {
        if (listeners.contains(listener) == false) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeInstantMessageListener(InstantMessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addIsComposingListener(IsComposingListener listener) {
        if (isComposingListeners.contains(listener) == false) {
            isComposingListeners.add(listener);
        }
    }

    @Override
    public void removeIsComposingListener(IsComposingListener listener) {
        isComposingListeners.remove(listener);
    }

    /**
     * Matches the URI exactly against the reformatted URIs stored by onIsComposingUpdate, so
     * callers should pass the same form.
     */
    @Override
    public boolean isComposing(String uri) {
        synchronized (isComposingList) {
            return isComposingList.contains(uri);
        }
    }

    /**
     * Reads the timeout in seconds from configuration, defaulting to 300. A positive value is
     * converted to milliseconds, for example "120" gives 120000. Zero or a negative value gives 0,
     * which stops startRcsDeliveryTimeoutTask from scheduling anything. If the value does not
     * parse, the exception is printed and the 300-second default stays, giving 300000.
     */
    private int getRcsDeliveryTimeoutMillis() {
        int ret = 5 * 60; // seconds
        try {
            String value = oblafenClient.getOmaAcsConfig("APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/deliveryTimeout", null);
            if (value != null && value.length() > 0) {
                ret = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret > 0 ? ret * 1000 : 0;
    }

    /**
     * Notify composing status
     *
     * @param remoteUri
     * @param status
     *            status (true=composing, false=not composing)
     */
    @Override
    public void notifyIsComposing(String remoteUri, boolean status) {
        Log.logToSinks("RCSMessagingServiceImpl: notifyIsComposing: remoteUri=", remoteUri, ", isComposing=", status);
        nativeNotifyIsComposing(remoteUri, status);
    }

    /**
     * Returns the entry's new disposition flags, or 0 when no history entry has that msgId. The
     * remoteUri argument is only logged; the receipt goes to the entry's own remoteUri.
     */
    @Override
    public int markMessageAsDisplayed(String remoteUri, String msgId) {
        Log.logToSinks("RCSMessagingServiceImpl: markMessageAsDisplayed: remoteUri=", remoteUri, ", msgId=", msgId);
        HistoryEntry entry = historyService.getHistoryEntryById(msgId);
        if (entry != null) {
            return markEntryAsDisplayed(entry);
        }
        return 0;
    }

    @Override
    public int markMessageAsDelivered(String remoteUri, String msgId) {
        Log.logToSinks("RCSMessagingServiceImpl: markMessageAsDelivered: remoteUri=", remoteUri, ", msgId=", msgId);
        HistoryEntry entry = historyService.getHistoryEntryById(msgId);
        if (entry != null) {
            return markEntryAsDelivered(entry);
        }
        return 0;
    }

    /**
     * TYPE_9 and TYPE_0 entries identify the message to the stack by messageId; every other type
     * uses content5. After the display receipt is sent, bit 8 is cleared and bit 0x20 set: flags
     * 0x0A become 0x22. The changed entry is saved and its flags returned.
     */
    private int markEntryAsDisplayed(HistoryEntry entry) {
        boolean useMessageId = entry.type == HistoryEntry.TYPE_9 || entry.type == HistoryEntry.TYPE_0;
        nativeSendIMDN(entry.remoteUri, useMessageId ? entry.messageId : entry.content5, HistoryEntry.DISPLAYED);
        Log.logToSinks("RCSMessagingServiceImpl: markMessageAsDisplayed: nativeSendIMDN: msgId=", entry.messageId);
        entry.dispositionFlags &= ~8;
        entry.dispositionFlags |= 0x20;
        historyService.updateHistoryEntry(entry);
        return entry.dispositionFlags;
    }

    /**
     * Same steps as markEntryAsDisplayed, but sends FLAG_1, clears bit 2 and sets bit 0x10: flags
     * 0x0A become 0x18.
     */
    private int markEntryAsDelivered(HistoryEntry entry) {
        boolean useMessageId = entry.type == HistoryEntry.TYPE_9 || entry.type == HistoryEntry.TYPE_0;
        nativeSendIMDN(entry.remoteUri, useMessageId ? entry.messageId : entry.content5, HistoryEntry.FLAG_1);
        Log.logToSinks("RCSMessagingServiceImpl: markEntryAsDelivered: nativeSendIMDN: msgId=", entry.messageId);
        entry.dispositionFlags &= ~2;
        entry.dispositionFlags |= 0x10;
        historyService.updateHistoryEntry(entry);
        return entry.dispositionFlags;
    }

    /**
     * Send an Instant Message
     *
     * @param contact
     *            user destination URI
     * @param text
     *            text to be sent
     * @return msgId message ID
     */
    @Override
    public String sendMessage(String contact, String text) {
        // The connection state is sampled before the native send, so the offline flag shows the
        // state at the moment the message was handed to the stack. Any state other than 256 counts
        // as offline.
        boolean offline = oblafenClient.getConnectionState() != 256;
        String msgId = nativeSendMessage(contact, text);
        Log.logToSinks("RCSMessagingServiceImpl: sendMessage: nativeSendMessage msgId=", msgId, " message=", text);
        synchronized (updateDBLock) {
            addToHistory(contact, text, msgId, offline);
        }

        // The timer starts only after the history entry exists, because the timeout task looks the
        // message up in history by this msgId.
        startRcsDeliveryTimeoutTask(msgId);
        return msgId;
    }

    /**
     * Schedules a one-shot check after the configured delay and keeps a weak handle to it so a
     * later receipt can cancel it by message id. A delay of 0 means no task is created.
     */
    private void startRcsDeliveryTimeoutTask(String msgId) {
        int deliveryTimeout = getRcsDeliveryTimeoutMillis();
        if (deliveryTimeout > 0) {
            RcsDeliveryTimeoutTask timerTask = new RcsDeliveryTimeoutTask(this, msgId);
            TaskScheduler.getTimer().schedule(timerTask, deliveryTimeout);
            try {
                deliveryTimerTasks.add(new WeakReference<RcsDeliveryTimeoutTask>(timerTask));
                Log.logToSinks("RcsMessagingServiceImpl: startRcsDeliveryTimeoutTask: deliveryTimerTasks size: ", deliveryTimerTasks.size());
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * Walks the list from the end so that remove(i) shifts only entries already visited. Every
     * live task with a matching id is cancelled and removed, even duplicates, and cleared weak
     * references are dropped on the way. A null msgId does nothing.
     */
    private void stopRcsDeliveryTimeoutTask(String msgId) {
        if (msgId != null) {
            try {
                for (int i = deliveryTimerTasks.size() - 1; i > -1; i--) {
                    WeakReference<RcsDeliveryTimeoutTask> weakRefTimerTask = deliveryTimerTasks.get(i);
                    RcsDeliveryTimeoutTask timerTask = weakRefTimerTask.get();
                    if (timerTask == null) {
                        // clear empty weak reference
                        deliveryTimerTasks.remove(i);
                    } else if (msgId.equals(timerTask.messageId)) {
                        timerTask.cancel();
                        deliveryTimerTasks.remove(i);
                    }
                }
                Log.logToSinks("RcsMessagingServiceImpl: stopRcsDeliveryTimeoutTask: deliveryTimerTasks size: ", deliveryTimerTasks.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * chatOpened and endChat only log the call and forward it to the native layer; no local state
     * changes.
     */
    @Override
    public void chatOpened(String remoteUri) {
        Log.logToSinks("RCSMessagingServiceImpl: chatOpened: remoteUri=", remoteUri);
        nativeChatOpened(remoteUri);
    }

    @Override
    public void endChat(String remoteUri) {
        Log.logToSinks("RCSMessagingServiceImpl: endChat: remoteUri=", remoteUri);
        nativeEndChat(remoteUri);
    }

    /**
     * When we send a message we automatically add it to history
     *
     * @param remoteUri
     *            user destination uri
     * @param message
     *            message sent
     * @param msgId
     *            msgId
     */
    void addToHistory(String remoteUri, String message, String msgId, boolean offline) {
        // Outgoing entries always use TYPE_0, the type every msgId lookup in this class tries
        // first.
        HistoryEntry entry = new HistoryEntry(message, HistoryEntry.TYPE_0);
        entry.outgoing = true;
        entry.remoteUri = remoteUri;
        entry.messageId = msgId;

        // An offline send gets FLAG_4096 instead of FLAG_2048, so at most one of the two is ever
        // set here.
        if (offline) {
            entry.imdnFlags |= HistoryEntry.FLAG_4096;
        } else if (isIMDNEnabled()) {
            entry.imdnFlags |= HistoryEntry.FLAG_2048;
        }

        Log.log("RCSMessagingServiceImpl: addToHistory:  entry.imdn=", entry.imdnFlags);
        historyService.addToHistory(remoteUri, entry);
    }

    /**
     * Any value except exactly "0" counts as enabled, including a missing (null) setting.
     */
    private boolean isIMDNEnabled() {
        return !"0".equals(oblafenClient.getConfig("RCS.msgId"));
    }

    private static native boolean nativeInit();

    private static native void nativeAttach(Object service, Object oblafenClientImpl);

    private static native void nativeDetach(Object service);

    private native String nativeSendMessage(String remoteUri, String message);

    private native String[] nativeGetOngoingChatSessions();

    private native void nativeNotifyIsComposing(String remoteUri, boolean isComposing);

    private native int nativeSendIMDN(String remoteUri, String msgId, int imdnFlag);

    private native void nativeChatOpened(String remoteUri);

    private native void nativeEndChat(String remoteUri);

    private native int nativeGetPendingVoicemail();

    private native void nativeAddBlockedUri(String uri);

    private native void nativeRemoveBlockedUri(String uri);

    private native boolean nativeIsBlockedUri(String uri);

    private native String[] nativeGetBlockedUris();

    private native IMSessionImpl nativeExtendToConference(String remoteUri, String[] arrayClists, String subject);

    static {
        nativeInit();
    }

    /**
     * Listeners are copied under the lock so that dispatch can run without it, and a listener may
     * add or remove listeners during its callback without breaking the loop.
     */
    private synchronized InstantMessageListener[] getListenersArray() {
        return listeners.toArray(new InstantMessageListener[] {});
    }

    private synchronized IsComposingListener[] getIsComposingListenersArray() {
        return isComposingListeners.toArray(new IsComposingListener[] {});
    }

    /**
     * The first listener argument is always null. A Throwable from one listener is printed and the
     * remaining listeners are still called.
     */
    void fireIsComposingUpdateEvent(String remoteUri, String displayName, boolean status) {
        for (IsComposingListener listener : getIsComposingListenersArray()) {
            try {
                listener.onIsComposingUpdate(null, remoteUri, displayName, status);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Listeners receive the shared headers map; the caller holds that map's lock for the whole
     * loop.
     */
    void fireIncomingImEvent(String msgId, String remoteUri, String displayName, byte[] message, String contentType,
            Map<String, String> headers) {
        for (InstantMessageListener listener : getListenersArray()) {
            try {
                listener.onInstantMessageReceived(msgId, remoteUri, displayName, message, contentType, headers);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Used both for stack results and for delivery timeouts; a timeout arrives as successful=false
     * with error code -10.
     */
    void fireMessageSentEvent(String handle, boolean succesful, int errorCode, String errorMessage) {
        for (InstantMessageListener listener : getListenersArray()) {
            try {
                listener.onInstantMessageSentConfirmation(handle, succesful, errorCode, errorMessage);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * The blocked-URI methods forward straight to the native layer with no local cache, so every
     * query reflects the stack's current list.
     */
    @Override
    public void addBlockedUri(String uri) {
        Log.logToSinks("RcsMessagingServiceImpl: addBlockedUri: uri=", uri);
        nativeAddBlockedUri(uri);
    }

    @Override
    public String[] getBlockedList() {
        return nativeGetBlockedUris();
    }

    @Override
    public void removeBlockedUri(String uri) {
        Log.logToSinks("RcsMessagingServiceImpl: removeBlockedUri: uri=", uri);
        nativeRemoveBlockedUri(uri);
    }

    @Override
    public boolean isBlockedUri(String uri) {
        boolean ret = nativeIsBlockedUri(uri);
        Log.logToSinks("RcsMessagingServiceImpl: isBlockedUri: isBlocked=", ret);
        return ret;
    }

    /**
     * This callback and the three below it have empty bodies, so composing state and delivery
     * timers are unaffected by provisioning, connection, sign-in or sign-out events.
     */
    @Override
    public void onProvisioned() {
        // Nop
    }

    @Override
    public void onConnectionStateChanged(int state) {
        // Nop
    }

    @Override
    public void onSignIn() {
        // Nop
    }

    @Override
    public void onSignOut() {
        // Nop
    }

    /**
     * Extend to group chat
     *
     * @param chatId
     *            chat ID
     * @param participants
     *            participants
     * @param subject
     *            subject
     *
     * @return IMSession the session returned by the stack, or null
     */
    @Override
    public IMSession extendToConference(String chatId, String[] participants, String subject) {
        // Only a non-null session is passed to the IM service; null from the stack is returned to
        // the caller unchanged.
        Log.logToSinks("RcsMessagingServiceImpl: extendToConference");
        IMSessionImpl session = nativeExtendToConference(chatId, participants, subject);
        if (session != null) {
            imServiceImpl.onNewExtendedGroupChatSession(session, participants, subject);
        }
        return session;
    }

    /**
     * The URI is reformatted before it is stored, so the list and the event carry the same form.
     * Setting status true adds the URI once; false removes it and does nothing if it is absent.
     * Listeners are called after the list lock is released.
     */
    private void onIsComposingUpdate(String from, String displayName, boolean status) {
        try {
            Log.logToSinks("RCSMessagingServiceImpl: onIsComposingUpdate: from=", from, ", displayName=", displayName, ", isComposing=", status);
            from = oblafenClient.reformatUriIfNeeded(from);
            synchronized (isComposingList) {
                if (status) {
                    if (!isComposingList.contains(from)) {
                        isComposingList.add(from);
                    }
                } else {
                    isComposingList.remove(from);
                }
            }
            fireIsComposingUpdateEvent(from, displayName, status);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reports success with error code 0 and a null message.
     */
    private void onInstantMessageSuccessful(String msgId) {
        try {
            Log.logToSinks("RCSMessagingServiceImpl: onInstantMessageSuccessful: msgId=", msgId);
            fireMessageSentEvent(msgId, true, 0, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onInstantMessageFailed(String msgId, int reasonCode, String reason) {
        try {
            Log.logToSinks("RCSMessagingServiceImpl: onInstantMessageFailed: msgId=", msgId);
            fireMessageSentEvent(msgId, false, reasonCode, reason);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Messages are dropped without notice only when a config exists and has chat disabled; a null
     * config lets them through. The URI is reformatted before the duplicate check, so the check
     * compares it with the form stored in history.
     */
    private void onInstantMessageReceived(String msgId, String remoteUri, String displayName, byte[] content, String contentType, int dispositionFlag,
            long timestamp, boolean isBlocked) {
        try {

            StackConfig config = oblafenClient.getStackConfig();
            if (config != null && config.chatEnabled == false) {
                Log.logToSinks("RCSMessagingServiceImpl: onInstantMessageReceived: chat disabled");
                return;
            }

            Log.logToSinks("RCSMessagingServiceImpl: onInstantMessageReceived: msgId=", msgId, ", remoteUri=", remoteUri, ", displayName=", displayName,
                    ", dispositionFlag=", dispositionFlag, ", timestamp=", timestamp, ", isBlocked=", isBlocked);

            remoteUri = oblafenClient.reformatUriIfNeeded(remoteUri);

            // A redelivered message that already has a TYPE_0 history entry for the same sender
            // produces no event.
            if (isDuplicateMessage(msgId, remoteUri)) {
                Log.logToSinks("RCSMessagingServiceImpl: onInstantMessageReceived: ignore duplicated message, msgId=", msgId);
            } else {
                synchronized (headers) {
                    headers.clear();
                    headers.put(HEADER_DISPOSITION_FLAG, String.valueOf(dispositionFlag));
                    // HEADER_TIMESTAMP is present only for a positive timestamp, so listeners must
                    // treat a missing key as no timestamp. HEADER_DISPOSITION_FLAG and
                    // HEADER_IS_JUNK are always set.
                    if (timestamp > 0) {
                        headers.put(HEADER_TIMESTAMP, String.valueOf(timestamp));
                    }
                    headers.put(HEADER_IS_JUNK, String.valueOf(isBlocked));
                    fireIncomingImEvent(msgId, remoteUri, displayName, content, contentType, headers);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Duplicate means a TYPE_0 entry with this id exists and its remoteUri equals the given one.
     * The same id from a different sender, a null remoteUri or a lookup exception all count as not
     * duplicate.
     */
    private boolean isDuplicateMessage(String msgId, String remoteUri) {
        try {
            HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_0, msgId);
            if (entry != null && remoteUri != null) {
                return remoteUri.equals(entry.remoteUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The entry is found by id alone, trying TYPE_0, then TYPE_11, then TYPE_8; remoteUri is used
     * only in the log line.
     */
    private void onChatImdnReceived(String msgId, String remoteUri, String displayName, int imdn, String timestamp) {
        try {

            Log.logToSinks("RCSMessagingServiceImpl: onChatImdnReceived: msgId=", msgId, ", remoteUri=", oblafenClient.reformatUriIfNeeded(remoteUri),
                    ", imdn=", imdn, ", timeStampString=", timestamp);

            // A TYPE_4 value from the stack is stored as FLAG_4096, so the bit later ORed into
            // imdnFlags and tested below is FLAG_4096.
            if (imdn == HistoryEntry.TYPE_4) {
                Log.logToSinks("RcsGroupChatServiceImpl: onGroupChatImdnReceived replacing stack imdn to IMDN_QUEUED");
                imdn = HistoryEntry.FLAG_4096;
            }

            HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_0, msgId);
            if (entry == null) {
                entry = historyService.getHistoryEntry(HistoryEntry.TYPE_11, msgId);
            }
            if (entry == null) {
                entry = historyService.getHistoryEntry(HistoryEntry.TYPE_8, msgId);
            }

            boolean updated = false;

            if (entry != null) {

                // Only outgoing entries gather receipt flags. Once DISPLAYED is recorded, later
                // receipts are logged and ignored, and the method returns before the timer code
                // below.
                if (entry.outgoing) {
                    historyService.logImdnDebug(entry, imdn, msgId);
                    if (entry.hasImdnFlag(HistoryEntry.DISPLAYED)) {
                        Log.logToSinks("RCSMessagingServiceImpl: onChatImdnReceived: msgId=", msgId, ", imdn=", imdn, ", previous=", entry.imdnFlags);
                        return;
                    }

                    // Flags accumulate by OR: an entry holding FLAG_1 that receives DISPLAYED ends
                    // up with both.
                    entry.imdnFlags |= imdn;
                    updated = historyService.updateHistoryEntry(entry);
                } else {
                    Log.logToSinks("RCSMessagingServiceImpl: onChatImdnReceived: entry is incoming");
                }

            } else {
                Log.logToSinks("RCSMessagingServiceImpl: onChatImdnReceived: entry not found, msgId=", msgId);
            }

            Log.logToSinks("RCSMessagingServiceImpl: onChatImdnReceived: isUpdated=", updated);

            // The delivery timer is cancelled only when the history write succeeded and the
            // receipt is FLAG_1, DISPLAYED or FLAG_16. Any other value, FLAG_4096 included, leaves
            // the timer running.
            if (updated) {
                if (imdn == HistoryEntry.FLAG_1 || imdn == HistoryEntry.DISPLAYED || imdn == HistoryEntry.FLAG_16) {
                    stopRcsDeliveryTimeoutTask(msgId);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only logs; composing state for the contact is not cleared here.
     */
    private void onChatEnded(String contact) {
        Log.logToSinks("RCSMessagingServiceImpl: onChatEnded: remoteUri=", contact);
    }

    /**
     * Only TYPE_0 entries are renamed. The old id is kept in content2 and the new id becomes
     * messageId, so later lookups must use the new id.
     */
    private void onMessageIdUpdate(String oldMessageId, String newMessageId) {
        try {
            Log.logToSinks("RCSMessagingServiceImpl: onMessageIdUpdate: old=", oldMessageId, ", new=", newMessageId);

            HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_0, oldMessageId);

            if (entry == null) {
                Log.logToSinks("RCSMessagingServiceImpl: onMessageIdUpdate: entry not found, msgId=", oldMessageId);
            } else {
                entry.content2 = oldMessageId;
                entry.messageId = newMessageId;
                Log.logToSinks("RCSMessagingServiceImpl: onMessageIdUpdate: isUpdated=", historyService.updateHistoryEntry(entry));
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Static, with only a weak reference to the service, so a task waiting in the scheduler does
     * not keep the service alive. If the service has been collected by run time, the task does
     * nothing.
     */
    static class RcsDeliveryTimeoutTask extends TimerTask {

        final String messageId;
        private final WeakReference<RcsMessagingServiceImpl> serviceRef;

        RcsDeliveryTimeoutTask(RcsMessagingServiceImpl service, String messageId) {
            this.messageId = messageId;
            this.serviceRef = new WeakReference<RcsMessagingServiceImpl>(service);
        }

        @Override
        public void run() {
            try {
                RcsMessagingServiceImpl service = serviceRef.get();
                if (service != null) {
                    // Reads history through HistoryHandler and the content resolver instead of the
                    // history service. The entry must still be TYPE_0 with this messageId, or no
                    // timeout is reported.
                    HistoryEntry entry = HistoryHandler.getEntryByTypeAndMsgId(service.oblafenClient.getContentResolver(), HistoryEntry.TYPE_0, messageId, null);
                    Log.logToSinks("RcsMessagingServiceImpl: RcsDeliveryTimeoutTask: entry.imdn=" + (entry == null ? "null" : entry.imdnFlags), ", messageId=", messageId);
                    if (entry != null) {
                        // A timeout is reported only when none of FLAG_16, FLAG_1, DISPLAYED or
                        // FLAG_2 has been recorded for the outgoing message by the time the task
                        // runs.
                        if (!entry.hasImdnFlag(HistoryEntry.FLAG_16) && !entry.hasImdnFlag(HistoryEntry.FLAG_1) && !entry.hasImdnFlag(HistoryEntry.DISPLAYED)
                                && !entry.hasImdnFlag(HistoryEntry.FLAG_2)) {
                            Log.logToSinks("RcsMessagingServiceImpl: RcsDeliveryTimeoutTask: message timeout detected");
                            service.fireMessageSentEvent(messageId, false, -10, null);
                        }
                    }

                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
     * Values stored in a TYPE_8 entry's content6. The handlers below write SENDING, TRANSFERRED,
     * FAILED and STORED.
     */
    public static final String LARGE_MODE_STATE_SENDING = "msrp_sending"; // File is in process of sending
    public static final String LARGE_MODE_STATE_FAILED = "msrp_error"; // File delivery failed
    public static final String LARGE_MODE_STATE_STORED = "msrp_stored"; // File is stored in storage file
    public static final String LARGE_MODE_STATE_TRANSFERRED = "msrp_done"; // File is transferred
    public static final String LARGE_MODE_STATE_IMAP = "imap"; // File is fetched from imap

    /**
     * synchronized covers only handing the task to TaskScheduler with a delay of 0. The URI
     * reformat, native send and history insert run later on the scheduler, so the method returns
     * before a msgId exists and cannot return it.
     */
    public synchronized void sendFileInLargeMode(final String remoteUri, final String file) {

        TaskScheduler.execute(new RunnableTask() {

            @Override
            public void doRun() {
                String correctedRemoteUri = oblafenClient.reformatUriIfNeeded(remoteUri);
                String msgId = nativeSendLargeMode(correctedRemoteUri, file);
                Log.logToSinks("RCSMessagingServiceImpl: sendFileInLargeMode: remoteUri = ", correctedRemoteUri, ", file = ", file, ", msgId = ", msgId);

                FileTransferInfo ftInfo = new FileTransferInfo(correctedRemoteUri, file, msgId);
                ftInfo.state = 3;
                ftInfo.isOutgoing = true;

                // The entry built from the transfer info gets the file path as content, extraFlags
                // 4 and the SENDING state, and it is keyed by the msgId returned from the native
                // send.
                HistoryEntry entry = ftInfo.toHistoryEntry((HistoryEntry) null);
                entry.content = file;
                entry.extraFlags = 4;
                entry.content6 = LARGE_MODE_STATE_SENDING;
                historyService.addToHistory(entry.remoteUri, entry);
            }
        }, 0);

    }

    final native String nativeSendLargeMode(String remoteUri, String file);

    /**
     * Calls the native send on the caller's thread, with no URI reformatting and no history entry,
     * and returns the stack's msgId.
     */
    public String sendFileInLargeModeDirect_TESTONLY(String remoteUri, String files) {
        String msgId = nativeSendLargeMode(remoteUri, files);
        Log.logToSinks("RCSMessagingServiceImpl: sendFileDirect: msgId=", msgId);
        return msgId;
    }


    // Called from native code; progress is not tracked
    private void onLargeModeProgress(String remote, String displayName, String fileId, int progress, boolean isIncoming) {
    }

    /**
     * Only logs; the fourth argument is logged under the label contenttype.
     */
    private void onLargeModeStart(String remote, String displayName, String fileId, String filePath, boolean isIncoming) {
        try {
            Log.logToSinks("RcsMessagingServiceImpl: onLargeModeStart: remote=", remote, ", msgId=", fileId, ", contenttype=", filePath, ", incoming=",
                    isIncoming);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Always returns true, even after an exception was caught and printed.
     */
    private boolean onLargeModeComplete(String remote, String displayName, String filePath, String fileId, String contentType, boolean incoming) {
        try {
            remote = oblafenClient.reformatUriIfNeeded(remote);
            Log.logToSinks("RcsMessagingServiceImpl: onLargeModeComplete: remote=", remote, ", path=", filePath, ", contentType=", contentType, ", incoming=", incoming,
                    ", messageId=", fileId);
            // For an incoming transfer, the TYPE_8 entry is completed in place or created if none
            // exists. Either way the transfer info is registered with the file transfer service
            // and a completed event is fired.
            if(incoming) {
                // update the existing entry, or add one if there is no record yet
                HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_8, fileId);
                FileTransferInfo ftInfo;
                if (entry != null) {
                    entry.content = filePath;
                    entry.extraFlags = 4;
                    entry.content6 = LARGE_MODE_STATE_TRANSFERRED;
                    ftInfo = FileTransferInfo.fromHistoryEntry(entry);
                    boolean updated = historyService.updateHistoryEntry(entry);
                    Log.logToSinks("RcsMessagingServiceImpl: onLargeModeComplete: found , is updated: ", updated, ", updatedEntry.content2=", entry.content2);
                } else {
                    Log.logToSinks("RcsMessagingServiceImpl: onLargeModeComplete: can not find entry: id=", fileId);

                    ftInfo = new FileTransferInfo(remote, filePath, fileId);
                    ftInfo.state = 3;
                    ftInfo.isOutgoing = !incoming;
                    if (displayName != null && displayName.length() > 0) {
                        ftInfo.remoteDisplayName = displayName;
                    }
                    // state is first set to 3 like an outgoing send, then overwritten with 4
                    // before the entry is built, so the new entry carries 4. isOutgoing is false
                    // because this branch runs only when incoming is true.
                    ftInfo.state = 4;

                    HistoryEntry newEntry = ftInfo.toHistoryEntry((HistoryEntry) null);
                    newEntry.content = filePath;
                    newEntry.extraFlags = 4;
                    newEntry.content6 = LARGE_MODE_STATE_TRANSFERRED;
                    historyService.addToHistory(newEntry.remoteUri, newEntry);
                }

                // register the transfer with the file transfer service
                mFileTransferSerializedServiceImpl.addFakeFileTransferInfo(ftInfo);
                // fire completed event
                mFileTransferSerializedServiceImpl.triggerFileTransferCompletedEvent(ftInfo);
            }else{
                // outgoing: only mark the large mode state as transferred
                HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_8, fileId);

                // For an outgoing transfer only content6 changes. No event is fired, and nothing
                // happens if the entry is missing.
                if (entry != null) {
                    entry.content6 = LARGE_MODE_STATE_TRANSFERRED;
                    boolean updated = historyService.updateHistoryEntry(entry);
                Log.logToSinks("RcsMessagingServiceImpl: onLargeModeComplete: found , is updated: ", updated, ", updatedEntry.content2=", entry.content2);
                }
            }

        } catch (Throwable t) {
           t.printStackTrace();
        }
        return true;
    }

    /**
     * When no TYPE_8 entry matches, the method returns before any listener is told. Otherwise the
     * entry gets extraFlags 5 and the FAILED state and is saved, and a failure event carrying
     * errorCode goes to the listeners that implement FileTransferListener.
     */
    private synchronized void onLargeModeFailed(String remote, String contentType, String fileId, int errorCode, boolean incoming) {
        try {
            Log.logToSinks("RcsMessagingServiceImpl: onLargeModeFailed: remoteUri=", oblafenClient.reformatUriIfNeeded(remote), ", messageId=", fileId,
                    ", errorCode=", errorCode);

            HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_8, fileId);
            if (entry == null) {
                Log.logToSinks("RcsMessagingServiceImpl: onLargeModeFailed: can not find entry: id=", fileId);
                return;
            }
            entry.extraFlags = 5;
            entry.content6 = LARGE_MODE_STATE_FAILED;
            boolean updated = historyService.updateHistoryEntry(entry);
            Log.logToSinks("RcsMessagingServiceImpl: onLargeModeFailed: found , is updated: ", updated, ", updatedEntry.content2=", entry.content2);

            final FileTransferInfo ftInfo = FileTransferInfo.fromHistoryEntry(entry);
            fireOnFileTransferCompleteEvent(ftInfo, false, errorCode);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Both ids are looked up for the local user. If no entry has storedId yet, the source entry
     * takes storedId as its messageId; a TYPE_0 entry keeps the old id in content2 and a TYPE_8
     * entry moves to the STORED state.
     */
    private void onMessageStored(String remoteUri, String displayName, String msgId, String storedId) {
        try {

            Log.logToSinks("RcsMessagingService: onMessageStored: remote=", remoteUri, ", msgId=", msgId, ", storageId=", storedId);

            String localUser = oblafenClient.getLocalUserUri();
            HistoryEntry sourceEntry = HistoryHandler.getEntryByMsgId(oblafenClient.getContentResolver(), msgId, localUser);
            HistoryEntry storedEntry = HistoryHandler.getEntryByMsgId(oblafenClient.getContentResolver(), storedId, localUser);

            boolean found = false;
            boolean updated = false;

            if (storedEntry == null) {
                if (sourceEntry != null) {
                    sourceEntry.messageId = storedId;
                    if (sourceEntry.type == HistoryEntry.TYPE_0) {
                        sourceEntry.content2 = msgId;
                    }
                    if (sourceEntry.type == HistoryEntry.TYPE_8) {
                        sourceEntry.content6 = LARGE_MODE_STATE_STORED;
                    }
                    updated = historyService.updateHistoryEntry(sourceEntry);
                    found = true;
                }
                Log.logToSinks("RcsMessagingService: onMessageStored: found=", found, ", updated=", updated);

            } else {
                // An entry with storedId already exists, so the source entry is deleted by row id
                // and one entry remains for the stored id. When both lookups return null, nothing
                // changes.
                if (sourceEntry != null) {
                    int rowsDeleted = HistoryHandler.deleteSingleHistoryByRowId(oblafenClient.getContentResolver(), sourceEntry.rowId);
                    Log.logToSinks("RcsMessagingService: onMessageStored: race condition detected: deleted=", rowsDeleted);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Passes the percentage through unchanged to every listener that implements
     * FileTransferListener; a Throwable from one listener does not stop the rest.
     */
    private void fireOnFileTransferProgress(final String ftId, final int percentage) {
        for (FileTransferListener l : getListeners()) {
            try {
                l.onFileTransferProgress(ftId, percentage);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Sends only ftInfo.ftId, the success flag and the error code to each file-transfer listener.
     */
    private void fireOnFileTransferCompleteEvent(FileTransferInfo ftInfo, boolean successful, int errorCode) {
        for (FileTransferListener l : getListeners()) {
            try {
                l.onFileTransferComplete(ftInfo.ftId, successful, errorCode);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Reads the same listeners list that holds InstantMessageListener objects and copies those that
     * also implement FileTransferListener into a FileTransferListener array; the copy is taken under
     * the instance lock, so iteration is done outside the lock.
     */
    private synchronized FileTransferListener[] getListeners() {
        ArrayList<FileTransferListener> ftListeners = new ArrayList<FileTransferListener>(listeners.size());
        for (InstantMessageListener l : listeners) {
            if (l instanceof FileTransferListener) {
                ftListeners.add((FileTransferListener) l);
            }
        }
        return ftListeners.toArray(new FileTransferListener[ftListeners.size()]);
    }

    /**
     * Returns 0 until the first voicemail update has been handled.
     */
    public int getPendingVoicemailCount() {
        return pendingVoicemailCount;
    }

    private void onPendingVoicemailUpdate(int pendingVoicemails) {
        try {
            Log.logToSinks("RcsMessagingServiceImpl: onPendingVoicemailUpdate: pendingVoicemails=", pendingVoicemails);

            // The field is written before listeners run, so getPendingVoicemailCount already
            // returns the new value inside their callbacks.
            pendingVoicemailCount = pendingVoicemails;

            for (InstantMessageListener l : getListenersArray()) {
                try {
                    l.onPendingVoicemailIndicator(pendingVoicemailCount, null);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Uses the same chat-disabled rule as incoming messages. The lookup tries TYPE_0 and then
     * TYPE_11, and the write happens under updateDBLock so it cannot run between sendMessage's
     * native send and its history insert.
     */
    private void onMessageTimestampUpdated(String remoteUri, String msgId, long timestamp) {
        try {
            Log.logToSinks("RCSMessagingServiceImpl: onMessageTimestampUpdated: msgId=", msgId, ", remoteUri=", remoteUri, ", timestamp=", timestamp);

            StackConfig config = oblafenClient.getStackConfig();
            if (config != null && config.chatEnabled == false) {
                Log.logToSinks("RCSMessagingServiceImpl: onMessageTimestampUpdated: chat disabled");
                return;
            }

            synchronized (updateDBLock) {
                HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_0, msgId);
                if (entry == null) {
                    entry = historyService.getHistoryEntry(HistoryEntry.TYPE_11, msgId);
                }
                if (entry != null) {
                    entry.timestamp = timestamp;
                }

                if (entry == null) {
                    Log.logToSinks("RCSMessagingServiceImpl: onMessageTimestampUpdated: entry not found, msgId=", msgId);
                } else {
                    Log.logToSinks("RCSMessagingServiceImpl: onMessageTimestampUpdated: isUpdated=", historyService.updateHistoryEntry(entry));
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
