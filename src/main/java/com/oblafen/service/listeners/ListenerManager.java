/*
 * Fans out events from many client callback interfaces to registered subscribers: ListenerManager
 * implements each interface itself and, for every callback it receives, calls the same method on
 * each object in the matching per-interface Vector. Subscribers come in through the typed add
 * methods or through addListener, which files one object under every interface it implements. They
 * leave through removeListener, the few typed remove methods, or clearListeners. Dispatch runs on
 * the caller's thread in registration order, and most callbacks catch and print a listener's
 * exception so later listeners still run; the variants are noted where they occur. The only
 * callback that computes a result is onNewHistoryEntry, which ORs the listeners' answers.
 */
package com.oblafen.service.listeners;

import android.os.Bundle;

import com.meldevo.utils.Log;

import java.util.Map;
import java.util.Vector;

import oblafen.ConnectionStateListener;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClientListener;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;
import oblafen.chat.MessageStoreListener;
import oblafen.chat.RcsGroupChatListener;
import oblafen.enrichedcall.EnrichedCallListener;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.LocationShareInfo;
import oblafen.gaming.GameInvitation;
import oblafen.gaming.GamingListener;
import oblafen.handle.SessionHandle;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.im.ImSessionListener;
import oblafen.im.IMParticipant;
import oblafen.im.InstantMessageListener;
import oblafen.presence.BuddyPresenceListener;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;
import oblafen.session.SessionServiceListener;
import oblafen.stream.StreamEvent;
import oblafen.stream.StreamListener;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.videoshare.VideoShareListener;
import oblafen.voicemail.VoicemailListener;
import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardSession;

/**
 * Implements every interface it relays so that one instance can be handed to each event source;
 * each callback forwards its arguments unchanged to the list holding that interface's subscribers.
 * One subscriber object can sit in several lists when it implements several of these interfaces,
 * and it is then called once per list.
 */
public class ListenerManager implements PairListener, BuddyListListener, EnrichedCallListener, MessageStoreListener,
        RcsGroupChatListener, OblafenClientListener, SessionHandle, ConnectionStateListener, BuddyPresenceListener, FileTransferListener,
        HistoryListener, InstantMessageListener, ImSessionListener, GamingListener,
        ProvisioningListener, StreamListener, SessionServiceListener, TelephonyServiceListener, VideoShareListener, VoicemailListener, WhiteboardListener {

    /**
     * One Vector per interface, each started with room for three subscribers, or Vector's default
     * ten where no capacity is given; the capacity is only a starting size and grows as needed.
     * Vector synchronizes each single call, so one add, remove, contains or elementAt is atomic on
     * its own, but a sequence of them is not.
     */
    private final Vector<VoicemailListener> voicemailListeners = new Vector<>(3);
    /**
     * Consulted by onNewHistoryEntry, whose boolean result depends on the answer of every
     * subscriber held here.
     */
    private final Vector<HistoryListener> historyListeners = new Vector<>(3);

    private final Vector<WhiteboardListener> whiteboardListeners = new Vector<>(3);

    /**
     * Filled by addFileTransferListener, which appends without a contains check, so the same
     * object can appear here more than once and is then called once per occurrence.
     */
    private final Vector<FileTransferListener> fileTransferListeners = new Vector<>(3);
    /**
     * Subscribers to chat-session callbacks; each is wrapped in its own try during dispatch, so
     * one failure does not stop the others.
     */
    private final Vector<ImSessionListener> instantMessageSessionListeners = new Vector<>(3);
    /**
     * Receives video share state, call health and remote-recording callbacks; the first two stop
     * at the first listener that throws, the third does not.
     */
    private final Vector<VideoShareListener> videoListeners = new Vector<>(3);

    /**
     * Receives telephony state, call replacement, speaker, remote call state and diversion
     * callbacks, each listener in its own try.
     */
    private final Vector<TelephonyServiceListener> telephonyListeners = new Vector<>(3);

    /**
     * Besides buddy-list updates, also receives onConfigurationChanged,
     * onDiscoverUserNetworkFinished, onXdmsOperationResult, onSnsEvent and the SN callbacks;
     * several of those dispatchers are synchronized on this manager.
     */
    private final Vector<BuddyListListener> buddyListListeners = new Vector<>(3);
    private final Vector<SessionHandle> extraListeners = new Vector<>(3);
    /**
     * Receives connection, registration, provisioning-outcome, end-user message and confirmation,
     * reconnect and binding callbacks.
     */
    private final Vector<ConnectionStateListener> registrationListeners = new Vector<>(3);
    private final Vector<GamingListener> gameListeners = new Vector<>(3);
    /**
     * Also receives onPendingVoicemailIndicator; voicemailListeners only get onNewVoicemail.
     */
    private final Vector<InstantMessageListener> instantMessageListeners = new Vector<>(3);
    /**
     * Only addListener puts entries here, and it checks contains first, so each object appears at
     * most once.
     */
    private final Vector<StreamListener> streamListeners = new Vector<>(3);
    /**
     * Holds BuddyPresenceListener subscribers, which get avatar updates, address-book sync
     * requests and polling status changes.
     */
    private final Vector<BuddyPresenceListener> avatarListeners = new Vector<>(3);
    /**
     * Filled only by addListener with a contains check; onPairEvent is the one dispatcher in this
     * class with no exception handling around its listeners.
     */
    private final Vector<PairListener> pairListeners = new Vector<>();
    /**
     * Gets device discovery, provisioning request, completion, failure and SMS step callbacks.
     */
    private final Vector<ProvisioningListener> provisioningListeners = new Vector<>();
    /**
     * Receives the two-argument onSessionStateChanged plus session and data arrival callbacks;
     * dispatch stops at the first listener that throws.
     */
    private final Vector<SessionServiceListener> sessionDataListeners = new Vector<>();

    /**
     * Group chat subscribers; every group chat callback wraps its whole loop in one try.
     */
    private final Vector<RcsGroupChatListener> groupChatListeners = new Vector<>(3);

    /**
     * Filled only through addListener, which checks contains first; its dispatchers catch
     * Throwable per listener.
     */
    private final Vector<EnrichedCallListener> callInfoListeners = new Vector<>();

    /**
     * Message store sync and call-history sync subscribers; their dispatch loops stop at the first
     * listener that throws.
     */
    private final Vector<MessageStoreListener> syncListeners = new Vector<>(3);

    /**
     * Filled only through addListener with a contains check; its three dispatchers catch Throwable
     * per listener.
     */
    private final Vector<OblafenClientListener> omaListeners = new Vector<>();

    /**
     * Package-private, so only code in this package can reset the manager; afterwards every
     * dispatch loop finds an empty list and returns without calling anyone. removeAllElements
     * keeps each Vector object, so the final fields stay usable and later add calls work as
     * before.
     */
    void clearListeners() {
        buddyListListeners.removeAllElements();
        extraListeners.removeAllElements();
        registrationListeners.removeAllElements();
        gameListeners.removeAllElements();
        instantMessageListeners.removeAllElements();
        streamListeners.removeAllElements();
        voicemailListeners.removeAllElements();
        historyListeners.removeAllElements();
        whiteboardListeners.removeAllElements();
        fileTransferListeners.removeAllElements();
        instantMessageSessionListeners.removeAllElements();
        videoListeners.removeAllElements();
        telephonyListeners.removeAllElements();
        avatarListeners.removeAllElements();
        pairListeners.removeAllElements();
        provisioningListeners.removeAllElements();
        sessionDataListeners.removeAllElements();
        groupChatListeners.removeAllElements();
        callInfoListeners.removeAllElements();
        omaListeners.removeAllElements();
        syncListeners.removeAllElements();
    }

    public void addGroupChatListener(RcsGroupChatListener listener) {
        // contains compares with equals, so a second object equal to one already registered is
        // ignored as a duplicate.
        if (groupChatListeners.contains(listener)) {
            return;
        }
        groupChatListeners.add(listener);
    }

    public void addSyncListener(MessageStoreListener listener) {
        // Returns early on a duplicate, so calling this twice with the same object leaves a single
        // entry and one notification per sync event.
        if (syncListeners.contains(listener)) {
            return;
        }
        syncListeners.add(listener);
    }

    public void removeSyncListener(MessageStoreListener listener) {
        // Vector.remove drops the first element equal to the argument; passing a listener that was
        // never added leaves the list unchanged.
        syncListeners.remove(listener);
    }

    public void addTelephonyListener(TelephonyServiceListener listener) {
        // Duplicate check first, so repeated registration through this method or addListener still
        // yields one call per telephony event.
        if (telephonyListeners.contains(listener)) {
            return;
        }

        telephonyListeners.add(listener);
    }

    public void removeTelephonyListener(TelephonyServiceListener listener) {
        // Only the telephony list is touched; an object also registered under other interfaces
        // keeps receiving those events until removeListener is used.
        telephonyListeners.remove(listener);
    }

    /**
     * Synchronized on this manager, so it waits while onBuddiesChanged, onSnsEvent or the
     * synchronized SN dispatchers are running, and they wait for it.
     */
    public synchronized void addBuddyListListener(BuddyListListener listener) {
        if (!buddyListListeners.contains(listener)) {
            buddyListListeners.addElement(listener);
        }
    }

    public void addVideoListener(VideoShareListener listener) {
        // Appends without a contains check; addListener tests first, but a direct caller that adds
        // the same object twice gets two notifications per video event.
        this.videoListeners.add(listener);
    }

    public void addInstantMessageSessionListener(ImSessionListener listener) {
        // Also appends unconditionally, like addVideoListener; the duplicate guard for this list
        // exists only in addListener.
        this.instantMessageSessionListeners.add(listener);
    }

    public void addAvatarListener(BuddyPresenceListener listener) {
        // Equal objects count as duplicates here, since contains uses equals rather than identity.
        if (avatarListeners.contains(listener)) {
            return;
        }

        avatarListeners.add(listener);
    }

    /**
     * Adds the listener to the list of every listener interface it implements.
     */
    public void addListener(Object listener) {
        // The checks are independent ifs, not else-if, so an object implementing both
        // HistoryListener and VoicemailListener is filed in both lists. A null argument fails
        // every instanceof and nothing is added. Where the typed add method has no duplicate
        // check, an inline contains test sits here instead; FileTransferListener goes through
        // addFileTransferListener, which appends on every call.
        if (listener instanceof VoicemailListener) addVoicemailListener((VoicemailListener) listener);
        if (listener instanceof HistoryListener) addHistoryListener((HistoryListener) listener);
        if (listener instanceof WhiteboardListener) addWhiteboardListener((WhiteboardListener) listener);
        if (listener instanceof FileTransferListener) addFileTransferListener((FileTransferListener) listener);
        if (listener instanceof ImSessionListener && !instantMessageSessionListeners.contains(listener)) addInstantMessageSessionListener((ImSessionListener) listener);
        if (listener instanceof VideoShareListener && !videoListeners.contains(listener)) addVideoListener((VideoShareListener) listener);
        if (listener instanceof TelephonyServiceListener) addTelephonyListener((TelephonyServiceListener) listener);
        if (listener instanceof BuddyListListener) addBuddyListListener((BuddyListListener) listener);
        if (listener instanceof ConnectionStateListener) addRegistrationListener((ConnectionStateListener) listener);
        if (listener instanceof GamingListener && !gameListeners.contains(listener)) gameListeners.add((GamingListener) listener);
        if (listener instanceof InstantMessageListener) addInstantMessageListener((InstantMessageListener) listener);
        if (listener instanceof StreamListener && !streamListeners.contains(listener)) streamListeners.add((StreamListener) listener);
        if (listener instanceof BuddyPresenceListener) addAvatarListener((BuddyPresenceListener) listener);
        if (listener instanceof PairListener && !pairListeners.contains(listener)) pairListeners.add((PairListener) listener);
        if (listener instanceof ProvisioningListener) addProvisioningListener((ProvisioningListener) listener);
        if (listener instanceof SessionServiceListener) addSessionDataListener((SessionServiceListener) listener);
        if (listener instanceof RcsGroupChatListener) addGroupChatListener((RcsGroupChatListener) listener);
        if (listener instanceof EnrichedCallListener && !callInfoListeners.contains(listener)) callInfoListeners.add((EnrichedCallListener) listener);
        if (listener instanceof MessageStoreListener) addSyncListener((MessageStoreListener) listener);
        if (listener instanceof OblafenClientListener && !omaListeners.contains(listener)) omaListeners.add((OblafenClientListener) listener);
    }

    /**
     * Removes the listener from every list.
     */
    public void removeListener(Object listener) {
        // Vector.remove takes an Object, so no cast or instanceof is needed and lists that never
        // held the object stay as they were. Each call drops one occurrence, so an object added
        // twice to fileTransferListeners needs two calls to leave it entirely.
        voicemailListeners.remove(listener);
        historyListeners.remove(listener);
        whiteboardListeners.remove(listener);
        fileTransferListeners.remove(listener);
        instantMessageSessionListeners.remove(listener);
        videoListeners.remove(listener);
        telephonyListeners.remove(listener);
        buddyListListeners.remove(listener);
        registrationListeners.remove(listener);
        gameListeners.remove(listener);
        instantMessageListeners.remove(listener);
        streamListeners.remove(listener);
        avatarListeners.remove(listener);
        pairListeners.remove(listener);
        provisioningListeners.remove(listener);
        sessionDataListeners.remove(listener);
        groupChatListeners.remove(listener);
        callInfoListeners.remove(listener);
        syncListeners.remove(listener);
        omaListeners.remove(listener);
    }

    @Override
    public void onBuddyListUpdated() {
        // The index loop re-reads size() on each pass, so a listener added during dispatch is
        // reached in this same pass, and one removed shifts the later entries down by one
        // position.
        Log.log("ListenerManager: onBuddyListUpdated");
        for (int i = 0; i < buddyListListeners.size(); i++) {
            BuddyListListener listener = buddyListListeners.elementAt(i);
            // Each listener gets its own try, so an exception from one is printed and the loop
            // moves on to the next.
            try {
                listener.onBuddyListUpdated();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onBuddiesChanged(Buddy[] buddies) {
        // Synchronized, so this loop holds the manager's lock while every buddy-list listener
        // runs; the same array reference reaches each listener, so element changes made by one are
        // seen by those after it.
        Log.log("ListenerManager: onBuddiesChanged");
        for (int i = 0; i < buddyListListeners.size(); i++) {
            BuddyListListener listener = buddyListListeners.elementAt(i);
            try {
                listener.onBuddiesChanged(buddies);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onXdmsOperationResult(int operation, boolean success) {
        // Neither operation nor success is logged or interpreted here; both reach each buddy-list
        // listener exactly as received.
        for (int i = 0; i < this.buddyListListeners.size(); ++i) {
            BuddyListListener listener = this.buddyListListeners.elementAt(i);

            try {
                listener.onXdmsOperationResult(operation, success);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onSnsEvent(int sns, int eventType, String uri) {
        // Logs sns and eventType but not uri, which is still forwarded to every listener.
        Log.log("ListenerManager: onSnsEvent: sns=", sns, ", eventType=", eventType);
        for (int i = 0; i < buddyListListeners.size(); i++) {
            BuddyListListener listener = buddyListListeners.elementAt(i);
            try {
                listener.onSnsEvent(sns, eventType, uri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void addRegistrationListener(ConnectionStateListener listener) {
        // addElement appends, so the listener's place in dispatch order is fixed by when it was
        // first registered; a duplicate call leaves that place unchanged.
        if (!registrationListeners.contains(listener)) {
            registrationListeners.addElement(listener);
        }
    }

    public void removeRegistrationListener(ConnectionStateListener listener) {
        // removeElement is Vector's older name for remove(Object); its false result for an absent
        // listener is ignored here.
        registrationListeners.removeElement(listener);
    }

    @Override
    public void onConnectionStateChanged(int connectionState) {
        // The element is fetched and called inside the try, so any exception from that expression
        // is printed and the loop continues.
        for (int i = 0; i < registrationListeners.size(); i++) {
            try {
                registrationListeners.elementAt(i).onConnectionStateChanged(connectionState);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRegistrationSuccessful() {
        // No arguments to forward; every registration listener is told in turn and failures are
        // printed, not rethrown.
        Log.log("ListenerManager: onRegistrationSuccessful");
        for (int i = 0; i < registrationListeners.size(); i++) {
            ConnectionStateListener listener = registrationListeners.elementAt(i);
            try {
                listener.onRegistrationSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRegistrationFailed(int error, String errorStr) {
        // Only the numeric error is logged; errorStr goes to the listeners unchanged.
        Log.log("ListenerManager: onRegistrationFailed: error=", error);
        for (int i = 0; i < registrationListeners.size(); i++) {
            ConnectionStateListener listener = registrationListeners.elementAt(i);
            try {
                listener.onRegistrationFailed(error, errorStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRegistrationError(int error) {
        // Unlike onRegistrationFailed, nothing is logged before the error code is forwarded.
        for (int i = 0; i < registrationListeners.size(); i++) {
            ConnectionStateListener listener = registrationListeners.elementAt(i);
            try {
                listener.onRegistrationError(error);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged() {
        // Delivered to buddyListListeners, not registrationListeners, even though the other
        // connection callbacks go there.
        for (int i = 0; i < buddyListListeners.size(); i++) {
            BuddyListListener listener = buddyListListeners.elementAt(i);
            try {
                listener.onConfigurationChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onAsyncError(int errorCode) {
        // errorCode is forwarded as received; this manager keeps no record of it.
        for (int i = 0; i < registrationListeners.size(); i++) {
            ConnectionStateListener listener = registrationListeners.elementAt(i);
            try {
                listener.onAsyncError(errorCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRegistrationChanged(boolean status) {
        // The boolean status is passed through without logging or comparing it to any earlier
        // value.
        for (int i = 0; i < registrationListeners.size(); i++) {
            ConnectionStateListener listener = registrationListeners.elementAt(i);
            try {
                listener.onRegistrationChanged(status);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onEndUserMessage(EndUserMessage msg) {
        // The same EndUserMessage object reaches every registration listener in turn, so changes
        // one listener makes to it are visible to the next.
        for (int i = 0; i < registrationListeners.size(); i++) {
            ConnectionStateListener listener = registrationListeners.elementAt(i);
            try {
                listener.onEndUserMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRegistrationRetry(int timeLeft) {
        // timeLeft is forwarded unchanged; no timer or countdown is kept here.
        for (int i = 0; i < registrationListeners.size(); i++) {
            ConnectionStateListener listener = registrationListeners.elementAt(i);
            try {
                listener.onRegistrationRetry(timeLeft);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRegistrationLost() {
        // A listener that throws is printed and skipped, so later listeners still learn the
        // registration was lost.
        for (int i = 0; i < registrationListeners.size(); i++) {
            ConnectionStateListener listener = registrationListeners.elementAt(i);
            try {
                listener.onRegistrationLost();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningSucceeded() {
        Log.log("ListenerManager: onProvisioningSucceeded");
        // Goes to registrationListeners; the separate ProvisioningListener callbacks such as
        // onProvisioningComplete and onProvisioningFailed go to provisioningListeners instead.
        for (int i = 0; i < registrationListeners.size(); i++) {
            ConnectionStateListener listener = registrationListeners.elementAt(i);
            try {
                listener.onProvisioningSucceeded();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningFailedWithReason(int reason, String reasonStr, String detail) {
        // The log line names the event but records none of reason, reasonStr or detail; all three
        // go to listeners as received.
        Log.log("ListenerManager: onProvisioningFailed");
        for (int i = 0; i < registrationListeners.size(); i++) {
            ConnectionStateListener listener = registrationListeners.elementAt(i);
            try {
                listener.onProvisioningFailedWithReason(reason, reasonStr, detail);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onReconnecting() {
        // Logged, then forwarded with no arguments to each registration listener in order.
        Log.log("ListenerManager: onReconnecting");
        for (int i = 0; i < registrationListeners.size(); i++) {
            ConnectionStateListener listener = registrationListeners.elementAt(i);
            try {
                listener.onReconnecting();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBindingAdded(String msisdn) {
        // Logs the msisdn under the label uri= before forwarding it.
        Log.log("ListenerManager: onBindingAdded: uri=", msisdn);
        for (int i = 0; i < registrationListeners.size(); i++) {
            ConnectionStateListener listener = registrationListeners.elementAt(i);
            try {
                listener.onBindingAdded(msisdn);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void addFileTransferListener(FileTransferListener listener) {
        // Typed entry point for file transfer and location share subscribers; removal from this
        // list happens only through removeListener or clearListeners.
        fileTransferListeners.add(listener);
    }

    @Override
    public void onIncomingInvitation(GameInvitation invite) {
        // Each gaming listener receives the same GameInvitation object.
        Log.log("ListenerManager: onIncomingInvitation");
        for (int i = 0; i < gameListeners.size(); i++) {
            GamingListener listener = gameListeners.elementAt(i);
            try {
                listener.onIncomingInvitation(invite);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onInvitationCancelled(String contributionId) {
        // Fetching and calling happen in one expression inside the try, so an
        // ArrayIndexOutOfBoundsException from elementAt would be printed rather than escape.
        for (int i = 0; i < gameListeners.size(); i++) {
            try {
                gameListeners.elementAt(i).onInvitationCancelled(contributionId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onMatchmakingTerminated(String reason) {
        // reason is forwarded unchanged; there is no log line for this event.
        for (int i = 0; i < gameListeners.size(); i++) {
            try {
                gameListeners.elementAt(i).onMatchmakingTerminated(reason);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void addInstantMessageListener(InstantMessageListener listener) {
        // Equality check before appending, so addListener and this method together still leave one
        // entry per equal object.
        if (!instantMessageListeners.contains(listener)) {
            instantMessageListeners.addElement(listener);
        }
    }

    @Override
    public void onInstantMessageSentConfirmation(String messageId, boolean success, int errorCode, String details) {
        // Only the event name is logged; the message id, result and error details go to listeners
        // as received.
        Log.log("ListenerManager: onInstantMessageSentConfirmation");
        for (int i = 0; i < instantMessageListeners.size(); ++i) {
            InstantMessageListener listener = instantMessageListeners.elementAt(i);
            try {
                listener.onInstantMessageSentConfirmation(messageId, success, errorCode, details);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPendingVoicemailIndicator(int count, String msisdn) {
        // Sent to InstantMessageListener subscribers, whereas voicemailListeners only ever receive
        // onNewVoicemail.
        for (int i = 0; i < instantMessageListeners.size(); i++) {
            InstantMessageListener listener = instantMessageListeners.elementAt(i);
            try {
                listener.onPendingVoicemailIndicator(count, msisdn);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onInstantMessageReceived(String sessionId, String chatId, String uri, byte[] body, String type, Map<String, String> extra) {
        Log.log("ListenerManager: onInstantMessageReceived");
        // dispatch to a snapshot of the current listeners
        InstantMessageListener[] listeners = new InstantMessageListener[instantMessageListeners.size()];
        instantMessageListeners.copyInto(listeners);

        // The loop walks the array, so a listener that adds or removes subscribers while handling
        // this message affects only later dispatches; the array length is the size read just
        // before copyInto.
        for (InstantMessageListener listener : listeners) {
            try {
                listener.onInstantMessageReceived(sessionId, chatId, uri, body, type, extra);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onStreamEvent(StreamEvent event) {
        if (streamListeners != null) {
            // Index loop like the other stream-free lists; entries come only from addListener,
            // which checks contains first.
            for (int i = 0; i < streamListeners.size(); i++) {
                try {
                     streamListeners.elementAt(i).onStreamEvent(event);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestSNContactListFailed() {
        Log.log("ListenerManager: onRequestSNContactListFailed");
        // The enhanced for uses Vector's fail-fast iterator, and next() runs outside the try, so
        // adding or removing a buddy-list listener inside this callback can end the loop with
        // ConcurrentModificationException thrown to the caller.
        for (BuddyListListener listener : buddyListListeners) {
            try {
                listener.onRequestSNContactListFailed();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onSNCmdFailure(int code, String uri) {
        Log.log("ListenerManager: onSNCmdFailure");
        // Holds this manager's lock for the whole loop, so a listener that blocks here also blocks
        // addBuddyListListener and the other synchronized dispatchers.
        for (BuddyListListener listener : buddyListListeners) {
            try {
                listener.onSNCmdFailure(code, uri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onSNCmdResponse(int code, String uri, String resp) {
        Log.log("ListenerManager: onSNCmdResponse");
        // Synchronized like onSNCmdFailure; code and uri arrive with the response text and go to
        // listeners unchanged.
        for (BuddyListListener listener : buddyListListeners) {
            try {
                listener.onSNCmdResponse(code, uri, resp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onSNContactList(BuddyList list) {
        Log.log("ListenerManager: onSNContactList");
        // The same BuddyList object is handed to each listener in turn while the manager's lock is
        // held.
        for (BuddyListListener listener : buddyListListeners) {
            try {
                listener.onSNContactList(list);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onSubmitSNContactList(boolean result) {
        Log.log("ListenerManager: onSubmitSNContactList");
        // Synchronized like the other SN dispatchers; the boolean result is forwarded without
        // checking it.
        for (BuddyListListener listener : buddyListListeners) {
            try {
                listener.onSubmitSNContactList(result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onGotPresenceFromHardstate() {
        Log.log("ListenerManager: onGotPresenceFromHardstate");
        // Not synchronized, unlike the SN callbacks above, so it can run while one of them holds
        // the lock.
        for (BuddyListListener listener : buddyListListeners) {
            try {
                listener.onGotPresenceFromHardstate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) {
        Log.log("ListenerManager: onWatcherUpdate");
        // The watchers array is passed by reference, so all listeners see the same elements.
        for (BuddyListListener listener : buddyListListeners) {
            try {
                listener.onWatcherUpdate(watchers);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceCapsUpdated(boolean enabled, Uri uri, int result) {
        Log.log("ListenerManager: onServiceCapsUpdated");
        // Logged and forwarded; enabled, uri and result are not inspected here.
        for (BuddyListListener listener : buddyListListeners) {
            try {
                listener.onServiceCapsUpdated(enabled, uri, result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void addVoicemailListener(VoicemailListener listener) {
        // Duplicate check first, so each voicemail listener appears once per equal object.
        if (!voicemailListeners.contains(listener)) {
            voicemailListeners.add(listener);
        }
    }

    @Override
    public void onNewVoicemail(int count) {
        // count is forwarded unchanged; a listener that throws is printed and the rest still run.
        for (VoicemailListener listener : voicemailListeners) {
            try {
                listener.onNewVoicemail(count);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void addHistoryListener(HistoryListener listener) {
        // Skips equal objects already present, so each history listener influences
        // onNewHistoryEntry at most once.
        if (historyListeners.contains(listener)) {
            return;
        }
        historyListeners.add(listener);
    }

    @Override
    public boolean onNewHistoryEntry(HistoryEntry histEntry) {
        // Starts from the entry's own visible flag and ORs in each listener's answer, so the
        // result is true when the entry is visible or any listener returns true. Example: visible
        // false, listeners return false then true, result true; with no listeners the result is
        // just visible. A null entry fails on reading visible before any listener runs.
        boolean displayBadge = histEntry.visible;

        for (HistoryListener listener : historyListeners) {
            try {
                // The |= operator does not short-circuit, so every listener is still called after
                // one has returned true; a listener that throws adds nothing to the result.
                displayBadge |= listener.onNewHistoryEntry(histEntry);
            } catch (Exception ex) {
                Log.logError(ex, "ListenerManager: onNewHistoryEntry: EXCEPTION IN LISTENER");
            }
        }

        return displayBadge;
    }

    @Override
    public void onHistoryEntryUpdated(HistoryEntry histEntry) {
        // Catches Throwable, so even an Error from a listener is logged through Log.logError and
        // the remaining listeners still run.
        for (HistoryListener listener : historyListeners) {
            try {
                listener.onHistoryEntryUpdated(histEntry);
            } catch (Throwable ex) {
                Log.logError(ex, "ListenerManager: onHistoryEntryUpdated: EXCEPTION IN LISTENER");
            }
        }
    }

    @Override
    public void onGroupChatEntryUpdated(GroupChatEntry groupChatEntry) {
        // Also catches Throwable, but prints the stack trace instead of going through
        // Log.logError.
        for (HistoryListener historyListener : historyListeners) {
            try {
                historyListener.onGroupChatEntryUpdated(groupChatEntry);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void addWhiteboardListener(WhiteboardListener listener) {
        // contains guards against equal duplicates before appending.
        if (this.whiteboardListeners.contains(listener)) {
            return;
        }

        this.whiteboardListeners.add(listener);
    }

    @Override
    public void onWhiteboardSessionReceived(WhiteboardSession session) {
        // Catches Throwable per listener, so Errors as well as Exceptions are printed and the loop
        // continues.
        for (WhiteboardListener listener : this.whiteboardListeners) {
            try {
                listener.onWhiteboardSessionReceived(session);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onSessionStateChanged(String sessionId, boolean active, int state) {
        // This three-argument overload goes to instantMessageSessionListeners; the two-argument
        // onSessionStateChanged further down goes to sessionDataListeners.
        for (ImSessionListener listener : this.instantMessageSessionListeners) {
            try {
                listener.onSessionStateChanged(sessionId, active, state);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onInstantMessageSuccessful(String sessionId, String messageId) {
        // Each session listener gets the session and message ids in its own try.
        for (ImSessionListener listener : this.instantMessageSessionListeners) {
            try {
                listener.onInstantMessageSuccessful(sessionId, messageId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onInstantMessageFailed(String sessionId, String messageId, int errorCode, String reason) {
        // errorCode and reason are passed through; nothing here retries or records the failure.
        for (ImSessionListener listener : this.instantMessageSessionListeners) {
            try {
                listener.onInstantMessageFailed(sessionId, messageId, errorCode, reason);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onInstantMessageReceived(String sessionId, boolean isGroup, String sender, String messageId, byte[] body, String contentType) {
        // This overload goes to instantMessageSessionListeners; the other
        // onInstantMessageReceived, with a chat id and extra map, goes to instantMessageListeners
        // through a snapshot.
        for (ImSessionListener listener : this.instantMessageSessionListeners) {
            try {
                listener.onInstantMessageReceived(sessionId, isGroup, sender, messageId, body, contentType);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onParticipantsUpdate(String sessionId, IMParticipant[] participants) {
        // The participants array is shared by reference among all listeners.
        for (ImSessionListener listener : this.instantMessageSessionListeners) {
            try {
                listener.onParticipantsUpdate(sessionId, participants);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onIncomingChatSession(String sessionId, boolean isGroup) {
        // Forwarded per listener with no logging.
        for (ImSessionListener listener : this.instantMessageSessionListeners) {
            try {
                listener.onIncomingChatSession(sessionId, isGroup);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoShareStateChanged(boolean active, int state) {
        // The try encloses the whole loop, so the first listener that throws ends delivery of this
        // event and listeners after it are not called.
        try {
            for (VideoShareListener listener : this.videoListeners) {
                listener.onVideoShareStateChanged(active, state);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCallHealthChanged(int health) {
        // Same whole-loop try as onVideoShareStateChanged: one failing listener stops the rest for
        // this health value.
        try {
            for (VideoShareListener listener : this.videoListeners) {
                listener.onCallHealthChanged(health);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTelephonyStateChanged(int state) {
        // Per-listener try, so every telephony listener gets the state even if an earlier one
        // throws.
        for (TelephonyServiceListener listener : this.telephonyListeners) {
            try {
                listener.onTelephonyStateChanged(state);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCallReplaced() {
        // No arguments; each telephony listener is told in registration order.
        for (TelephonyServiceListener listener : this.telephonyListeners) {
            try {
                listener.onCallReplaced();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onSpeakerStateChanged(boolean enabled, boolean available) {
        // Both flags are forwarded as received; no speaker state is kept here.
        for (TelephonyServiceListener listener : this.telephonyListeners) {
            try {
                listener.onSpeakerStateChanged(enabled, available);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRemoteCallStateChanged() {
        // Forwarded with no arguments to each telephony listener.
        for (TelephonyServiceListener listener : this.telephonyListeners) {
            try {
                listener.onRemoteCallStateChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCallDiverted(String callId, String target, String reason) {
        // callId, target and reason are passed through unchanged.
        for (TelephonyServiceListener listener : this.telephonyListeners) {
            try {
                listener.onCallDiverted(callId, target, reason);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onFileTransferStateChanged(String transferId) {
        // One try around the loop: an exception from any file transfer listener stops delivery to
        // those after it, and a listener registered twice is called twice.
        try {
            for (FileTransferListener listener : this.fileTransferListeners) {
                listener.onFileTransferStateChanged(transferId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFileTransferProgress(String transferId, double progress) {
        try {
            // progress is forwarded as received; no range is checked here.
            for (FileTransferListener listener : this.fileTransferListeners) {
                listener.onFileTransferProgress(transferId, progress);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onIncomingFileTransfer(String transferId) {
        try {
            // Whole-loop try, as for the other file transfer callbacks.
            for (FileTransferListener listener : this.fileTransferListeners) {
                listener.onIncomingFileTransfer(transferId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFileTransferComplete(String transferId, boolean success, int errorCode) {
        try {
            // success and errorCode are passed through together; the first throwing listener ends
            // the loop.
            for (FileTransferListener listener : this.fileTransferListeners) {
                listener.onFileTransferComplete(transferId, success, errorCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAvatarUpdated(String uri) {
        // Each BuddyPresenceListener gets the uri in its own try.
        for (BuddyPresenceListener listener : this.avatarListeners) {
            try {
                listener.onAvatarUpdated(uri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPerformAddressBookSync() {
        // No arguments; the manager only relays the request to each presence listener.
        for (BuddyPresenceListener listener : this.avatarListeners) {
            try {
                listener.onPerformAddressBookSync();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPollingContactsStatusChanged(int status) {
        // status is forwarded without interpretation.
        for (BuddyPresenceListener listener : this.avatarListeners) {
            try {
                listener.onPollingContactsStatusChanged(status);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onEndUserConfirmation(EndUserConfirmation confirmation) {
        // Goes to registrationListeners like onEndUserMessage, but through an iterator instead of
        // an index loop.
        for (ConnectionStateListener listener : this.registrationListeners) {
            try {
                listener.onEndUserConfirmation(confirmation);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPairEvent(String congressId, String serverName) {
        // No try here, so an exception from a listener propagates to whoever called onPairEvent
        // and the remaining pair listeners are skipped.
        for (PairListener listener : pairListeners) {
            listener.onPairEvent(congressId, serverName);
        }
    }

    @Override
    public void onDeviceFound() {
        // Per-listener try, so each provisioning listener hears of the device even if an earlier
        // one throws.
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onDeviceFound();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningComplete() {
        // Forwarded with no arguments to each provisioning listener.
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onProvisioningComplete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningFailed(int reason) {
        // reason is passed through; the registration-side onProvisioningFailedWithReason is a
        // separate callback with its own list.
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onProvisioningFailed(reason);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onProvisioningRequestReceived(ProvisioningDevice device) {
        // The same ProvisioningDevice object reaches every listener.
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onProvisioningRequestReceived(device);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void addProvisioningListener(ProvisioningListener listener) {
        // Duplicate check keeps one entry per equal object.
        if (!provisioningListeners.contains(listener)) {
            provisioningListeners.add(listener);
        }
    }

    public void removeProvisioningListener(ProvisioningListener listener) {
        // Removes one occurrence, which is enough because addProvisioningListener and addListener
        // never store equal duplicates.
        if (provisioningListeners != null) {
            provisioningListeners.remove(listener);
        }
    }

    @Override
    public void onProvisioningRequestCanceled(ProvisioningDevice device) {
        // Counterpart of onProvisioningRequestReceived, sent to the same list with the same device
        // object.
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onProvisioningRequestCanceled(device);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onSMSProvisioningStepChanged(int step) {
        // step is forwarded as received; no step ordering is checked here.
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onSMSProvisioningStepChanged(step);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDiscoverUserNetworkFinished(String uri, boolean found, boolean onNetwork, String details) {
        // Index loop over buddyListListeners; all four arguments are passed through unchanged.
        for (int i = 0; i < this.buddyListListeners.size(); ++i) {
            BuddyListListener listener = this.buddyListListeners.elementAt(i);
            try {
                listener.onDiscoverUserNetworkFinished(uri, found, onNetwork, details);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationShareReceived(LocationShareInfo info) {
        // Location shares go to fileTransferListeners with the same whole-loop try as the transfer
        // callbacks.
        try {
            for (FileTransferListener listener : this.fileTransferListeners) {
                listener.onLocationShareReceived(info);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLocationPullReceived(String sender, String requestId) {
        // Whole-loop try, so one failing listener stops the rest for this request.
        try {
            for (FileTransferListener listener : this.fileTransferListeners) {
                listener.onLocationPullReceived(sender, requestId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRemoteIsRecording(boolean recording) {
        // Unlike the other two video callbacks, wraps each listener separately, so one failure
        // does not stop the rest.
        for (VideoShareListener listener : this.videoListeners) {
            try {
                listener.onRemoteIsRecording(recording);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onFileTransferFailed(String transferId) {
        // Whole-loop try, matching the other file transfer callbacks.
        try {
            for (FileTransferListener listener : this.fileTransferListeners) {
                listener.onFileTransferFailed(transferId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addSessionDataListener(SessionServiceListener listener) {
        // Equal objects are skipped, so each session listener is called once per event.
        if (!this.sessionDataListeners.contains(listener)) {
            this.sessionDataListeners.add(listener);
        }
    }

    @Override
    public void onSessionReceived(String sessionId, String contact, String serviceName) {
        // The try sits outside the loop, so the first session listener that throws ends delivery
        // of this event.
        try {
            for (SessionServiceListener listener : sessionDataListeners) {
                listener.onSessionReceived(sessionId, contact, serviceName);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onSessionStateChanged(String sessionId, int state) {
        // This two-argument overload goes to sessionDataListeners, not to
        // instantMessageSessionListeners.
        try {
            for (SessionServiceListener listener : sessionDataListeners) {
                listener.onSessionStateChanged(sessionId, state);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onSessionDataReceived(String sessionId, String messageId, byte[] data) {
        // The data array is shared by reference with every listener.
        try {
            for (SessionServiceListener listener : sessionDataListeners) {
                listener.onSessionDataReceived(sessionId, messageId, data);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onSessionBigDataReceived(String sessionId, String messageId, String path) {
        // Passes a path string rather than a byte array; this manager does not read or open it.
        try {
            for (SessionServiceListener listener : sessionDataListeners) {
                listener.onSessionBigDataReceived(sessionId, messageId, path);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onNewGroupChat(String chatId, String subject, String[] participants, int state) {
        // Whole-loop try: one failing group chat listener stops delivery to later ones.
        try {
            for (RcsGroupChatListener listener : this.groupChatListeners) {
                listener.onNewGroupChat(chatId, subject, participants, state);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onGroupMessage(String chatId, String messageId, String sender, String body, String contentType, int status) {
        // All six values are passed through unchanged.
        try {
            for (RcsGroupChatListener listener : this.groupChatListeners) {
                listener.onGroupMessage(chatId, messageId, sender, body, contentType, status);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onParticipantChange(String chatId, String participant, int oldState, int newState) {
        try {
            // oldState and newState are forwarded as a pair; no state is tracked here.
            for (RcsGroupChatListener listener : this.groupChatListeners) {
                listener.onParticipantChange(chatId, participant, oldState, newState);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnectivityChange(String chatId, int state) {
        try {
            // state is passed as received under the same whole-loop try.
            for (RcsGroupChatListener listener : this.groupChatListeners) {
                listener.onConnectivityChange(chatId, state);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onComposing(String chatId, String[] composers) {
        try {
            // The composers array is shared by reference with all listeners.
            for (RcsGroupChatListener listener : this.groupChatListeners) {
                listener.onComposing(chatId, composers);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onChatMessageFailed(String chatId, String messageId, int errorCode) {
        try {
            // errorCode is forwarded; nothing here retries the message.
            for (RcsGroupChatListener listener : this.groupChatListeners) {
                listener.onChatMessageFailed(chatId, messageId, errorCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onChatMessageSucceeded(String chatId, String messageId) {
        try {
            // Whole-loop try, as for the other group chat callbacks.
            for (RcsGroupChatListener listener : this.groupChatListeners) {
                listener.onChatMessageSucceeded(chatId, messageId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCallInfoReceived(String msisdn, Bundle data) {
        // Catches Throwable per listener; the same Bundle reaches each one, so changes made by one
        // listener are seen by the next.
        for (EnrichedCallListener listener : this.callInfoListeners) {
            try {
                listener.onCallInfoReceived(msisdn, data);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onTextNoteReceived(String msisdn, String payload) {
        // payload goes to every enriched call listener unchanged.
        for (EnrichedCallListener listener : this.callInfoListeners) {
            try {
                listener.onTextNoteReceived(msisdn, payload);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onVoiceNoteReceived(String msisdn, String payload) {
        // Same per-listener Throwable catch as onTextNoteReceived.
        for (EnrichedCallListener listener : this.callInfoListeners) {
            try {
                listener.onVoiceNoteReceived(msisdn, payload);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onLiveCommandReceived(String msisdn, String command, String payload) {
        // command and payload are forwarded without parsing.
        for (EnrichedCallListener listener : this.callInfoListeners) {
            try {
                listener.onLiveCommandReceived(msisdn, command, payload);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onMediaFileProgress(String msisdn, int progress) {
        // progress is passed as received; no range is checked here.
        for (EnrichedCallListener listener : this.callInfoListeners) {
            try {
                listener.onMediaFileProgress(msisdn, progress);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onLiveMediaFileIncoming(String msisdn, String filename, String url, String info) {
        // All four strings are forwarded unchanged.
        for (EnrichedCallListener listener : this.callInfoListeners) {
            try {
                listener.onLiveMediaFileIncoming(msisdn, filename, url, info);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onMediaFileStateChanged(String msisdn, String filename, int state, int cause) {
        // state and cause are forwarded as a pair.
        for (EnrichedCallListener listener : this.callInfoListeners) {
            try {
                listener.onMediaFileStateChanged(msisdn, filename, state, cause);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onCallComposerSessionChanged(String msisdn, int state) {
        // Per-listener Throwable catch, so one failure does not stop the others.
        for (EnrichedCallListener listener : this.callInfoListeners) {
            try {
                listener.onCallComposerSessionChanged(msisdn, state);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onEnrichedCallResponse(String msisdn, int code, int reason) {
        // code and reason are passed through without interpretation.
        for (EnrichedCallListener listener : this.callInfoListeners) {
            try {
                listener.onEnrichedCallResponse(msisdn, code, reason);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onOmaReconfiguredComplete(int status) {
        // Catches Throwable per listener, like the enriched call callbacks.
        for (OblafenClientListener listener : omaListeners) {
            try {
                listener.onOmaReconfiguredComplete(status);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onForceUpgrade(String url, String version) {
        // url and version are forwarded unchanged; this manager acts on neither.
        for (OblafenClientListener listener : omaListeners) {
            try {
                listener.onForceUpgrade(url, version);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRegInfoEvent(int eventType, String arg) {
        // eventType and arg are passed through to each listener.
        for (OblafenClientListener listener : omaListeners) {
            try {
                listener.onRegInfoEvent(eventType, arg);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onSyncStarted() {
        // Whole-loop try, so the first sync listener that throws ends delivery of this event.
        try {
            for (MessageStoreListener listener : syncListeners) {
                listener.onSyncStarted();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onSyncCompleted() {
        // Same whole-loop try as onSyncStarted.
        try {
            for (MessageStoreListener listener : syncListeners) {
                listener.onSyncCompleted();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onSyncFailed(int errorCode, String errorMessage) {
        // errorCode and errorMessage are passed through; later listeners are skipped if one
        // throws.
        try {
            for (MessageStoreListener listener : syncListeners) {
                listener.onSyncFailed(errorCode, errorMessage);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Accepts the callback and does nothing: no list is consulted and the value is dropped.
     */
    @Override
    public void onIgnored(String value) {
    }

    @Override
    public void onCallHistorySyncStarted() {
        // Whole-loop try, as for the message store sync callbacks.
        try {
            for (MessageStoreListener listener : syncListeners) {
                listener.onCallHistorySyncStarted();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onCallHistorySyncFinished() {
        // Same whole-loop try; no arguments are forwarded.
        try {
            for (MessageStoreListener listener : syncListeners) {
                listener.onCallHistorySyncFinished();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
