/*
 * Fans out callbacks from the oblafen services to any number of registered listeners: the class
 * implements each service listener interface itself, and each callback walks a Vector of listeners
 * for that interface and forwards the same arguments. Objects join the lists through the typed add
 * methods, or through addListener or register, which test the object against every interface and
 * put it into each matching list. They leave through the typed remove methods, removeListener,
 * unregister or clearListeners. The Vectors are the only shared state; each single Vector call
 * locks its own list, and some add and dispatch methods also lock the manager. Dispatch style
 * differs per method: index loops over the live list, snapshot arrays, or the Vector iterator, and
 * many callbacks catch a listener's failure and go on while others let it reach the caller.
 */
package com.meldevo.portal.controllers;

import android.os.Bundle;

import com.meldevo.utils.Log;

import java.util.Map;
import java.util.Vector;

import oblafen.ConnectionStateListener;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClientListener;
import oblafen.Uri;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Buddy;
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
import oblafen.im.IMParticipant;
import oblafen.im.ImSessionListener;
import oblafen.im.InstantMessageListener;
import oblafen.im.IsComposingListener;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.poc.PocListener;
import oblafen.poc.PocServiceListener;
import oblafen.poc.PocSessionInvitation;
import oblafen.presence.BuddyPresenceListener;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;
import oblafen.session.SessionServiceListener;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.videoshare.VideoShareListener;

/**
 * This is our listener aggregator. It stores all our listeners and takes event from the services passing them along to all
 * registered listeners.
 */
public class ListenerManager implements BuddyListListener, EnrichedCallListener, MessageStoreListener,
		RcsGroupChatListener, OblafenClientListener, SessionHandle, 
		ConnectionStateListener, 
		//Buddy presence
		BuddyPresenceListener,
		//File transfer
		FileTransferListener,
		//HISTORY
		HistoryListener, 
		//IM
		InstantMessageListener,
		//Im session
		ImSessionListener,
		//IsComposing
		IsComposingListener,
		//Game listener
		GamingListener,
		//mmtel
		MMtelSessionListener,
		//prov
		ProvisioningListener,
		//POC
		PocListener, PocServiceListener,
		//SESSION
		SessionServiceListener,
		//Telephony
		TelephonyServiceListener,
		//Video listener
		VideoShareListener {
	
	/**
	 * Each list holds the registered listeners of one interface and is read only by the matching
	 * callbacks below. Vector makes each single call (add, remove, contains, size, elementAt)
	 * synchronized on the list itself, but a contains check followed by an add is two separate
	 * calls unless the caller holds a wider lock around both.
	 */
	private final Vector<RcsGroupChatListener> 	 	groupChatListeners 	= new Vector<RcsGroupChatListener>();
	/**
	 * Receives the buddy list, SNS, social network and network discovery callbacks;
	 * addBuddyListListener skips duplicates, and addListener goes through it, so a listener
	 * appears here at most once.
	 */
	private final Vector<BuddyListListener> 		buddyListngListeners 	= new Vector<BuddyListListener>();	
	/**
	 * Filled only through addListener, which checks contains first; the four session service
	 * callbacks walk it without catching listener exceptions.
	 */
	private final Vector<SessionServiceListener> 	sessionSvcListeners 	= new Vector<SessionServiceListener>();
	private final Vector<MessageStoreListener> 		msgStoreListneres 		= new Vector<MessageStoreListener>();
	
	/**
	 * Filled only through addListener and emptied only by clearListeners or removeListener.
	 */
	private final Vector<SessionHandle>  			sessHandles 			= new Vector<SessionHandle>();
	/**
	 * Unlike most lists this one accepts duplicates, because addRegistrationListener adds without
	 * a contains check; a listener added twice receives every connection event twice.
	 */
	private final Vector<ConnectionStateListener>  	connStateListeners 		= new Vector<ConnectionStateListener>();
	private final Vector<GamingListener>  			gameListeners 			= new Vector<GamingListener>();
	/**
	 * The numbers given to some of these constructors are only initial capacities; each Vector
	 * still grows past them as more listeners are added.
	 */
	private final Vector<InstantMessageListener>  	instantMsgListeners 	= new Vector<InstantMessageListener>(5);
	private final Vector<IsComposingListener>		composingListeners 		= new Vector<IsComposingListener>(3);
	private final Vector<PocListener> 				pocListeners 			= new Vector<PocListener>(2);
	/**
	 * The boolean answers of these listeners are combined by onNewHistoryEntry into a single
	 * visibility result.
	 */
	private final Vector<HistoryListener> 			historyListeners 		= new Vector<HistoryListener>(3);
	private final Vector<FileTransferListener> 		fileTransferListeners 	= new Vector<FileTransferListener>(3);
	private final  Vector<ImSessionListener> 		chatSessionListeners 	= new Vector<ImSessionListener>(2);
	private final Vector<TelephonyServiceListener>  telephonyListeners 		= new Vector<TelephonyServiceListener>();
	private final Vector<VideoShareListener> 			vtListeners 			= new Vector<VideoShareListener>();
	/**
	 * Holds BuddyPresenceListener objects; besides avatar updates it also receives the address
	 * book sync and contact polling status events.
	 */
	private final Vector<BuddyPresenceListener> 	avatarListeners 		= new Vector<BuddyPresenceListener>();
	/**
	 * Package-visible and not final, unlike the other lists, so code in the same package can reach
	 * it directly; it is filled only through addListener.
	 */
	Vector<ProvisioningListener> 					provisioningListeners 	= new Vector<ProvisioningListener>();
	private final Vector<MMtelSessionListener> 		mmtelSessionListeners 	= new Vector<MMtelSessionListener>();
	private final Vector<EnrichedCallListener> 		callNotesListeners 		= new Vector<EnrichedCallListener>();
	/**
	 * Like connStateListeners, this list takes duplicates, since addOmaListener adds without a
	 * contains check.
	 */
	private final Vector<OblafenClientListener> 		omaListeners 			= new Vector<OblafenClientListener>();
	
	/**
	 * Clear the listeners.
	 */
	void clearListeners() {
		// Empties all twenty lists, the same set removeListener walks; listeners registered
		// afterwards start from empty lists. Each removeAllElements call locks only its own list,
		// so a dispatch running on another thread may find some lists already empty and others
		// still filled while this runs.
		buddyListngListeners.removeAllElements();
		sessHandles.removeAllElements();
		connStateListeners.removeAllElements();
		gameListeners.removeAllElements();
		instantMsgListeners.removeAllElements();
		chatSessionListeners.removeAllElements();
		pocListeners.removeAllElements();
		fileTransferListeners.removeAllElements();
		composingListeners.removeAllElements();
		vtListeners.removeAllElements();
		provisioningListeners.removeAllElements();
		mmtelSessionListeners.removeAllElements();
		callNotesListeners.removeAllElements();
		msgStoreListneres.removeAllElements();
		groupChatListeners.removeAllElements();
		sessionSvcListeners.removeAllElements();
		historyListeners.removeAllElements();
		telephonyListeners.removeAllElements();
		avatarListeners.removeAllElements();
		omaListeners.removeAllElements();
	}
	
	/**
	 * Synchronized on the manager so that the contains check and the add act as one step against
	 * the other synchronized add methods. contains compares with equals, so an object equal to an
	 * existing entry is skipped and adding the same listener again does nothing.
	 */
	public synchronized void addGroupChatListener(RcsGroupChatListener l) {
		//Add the group chat listener
		if (!groupChatListeners.contains(l)) {
			groupChatListeners.addElement(l);
		}
	}
	
	/**
	 * Remove the group chat listener.
	 */
	public void removeGroupChatListener(RcsGroupChatListener l) {
		// removeElement drops only the first equal entry and quietly returns when the listener is
		// absent.
		groupChatListeners.removeElement(l);
	}
	
	/**
	 * Add the buddy list listener.
	 */
	public synchronized void addBuddyListListener(BuddyListListener l) {
		//Add the buddy list listener
		if (!buddyListngListeners.contains(l)) {
			buddyListngListeners.addElement(l);
		}
	}
	
	/**
	 * Remove the buddy list listener.
	 */
	public void removeBuddyListListener(BuddyListListener l) {
		buddyListngListeners.removeElement(l);
	}
	
	
	/**
	 * Add the message store listener.
	 */
	public synchronized void addMessageStoreListener(MessageStoreListener l) {
		//Add the message store listener
		if (!msgStoreListneres.contains(l)) {
			msgStoreListneres.addElement(l);
		}
	}
	
	/**
	 * Remove the message store listener.
	 */
	public void removeMessageStoreListener(MessageStoreListener l) {
		msgStoreListneres.removeElement(l);
	}
	
	//BuddyListService Listener methods
	@Override
	public void onBuddyListUpdated() {
		Log.log("ListenerManager: onBuddyListUpdated");
		// Loops by index over the live list and re-reads size() on each pass, so a listener added
		// during dispatch is reached in this same pass; an exception from one listener is logged
		// and the loop moves on to the next.
		for (int i = 0; i < buddyListngListeners.size(); i++) {
			BuddyListListener l = buddyListngListeners.elementAt(i);
			try {
				l.onBuddyListUpdated();
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onBuddyListUpdated: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Declared synchronized, so the buddies array is delivered while holding the manager's lock: a
	 * listener that blocks here also blocks the synchronized add methods and the other
	 * synchronized callbacks on other threads until it returns.
	 */
	@Override
	public synchronized void onBuddiesChanged(Buddy[] buddies) {
		Log.log("ListenerManager: onBuddiesChanged");
		for (int i = 0; i < buddyListngListeners.size(); i++) {
			BuddyListListener l = buddyListngListeners.elementAt(i);
			try {
				l.onBuddiesChanged(buddies);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onBuddiesChanged: EXCEPTION IN LISTENER");
			}
		}
	}
	
	/**
	 * Passes the feature code and success flag through unchanged; unlike its neighbours it logs
	 * nothing before dispatch, only a listener's exception.
	 */
	@Override
	public void onXdmsOperationResult(int feature, boolean isSuccessful) {
		for (int i = 0; i < buddyListngListeners.size(); i++) {
			BuddyListListener l = buddyListngListeners.elementAt(i);
			try {
				l.onXdmsOperationResult(feature, isSuccessful);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onBuddiesChanged: EXCEPTION IN LISTENER");
			}
		}		
	}
	
	@Override
	public synchronized void onSnsEvent(int snsCookie, int state, String data) {
		// The cookie and state are logged before dispatch; the data string is forwarded to each
		// listener but never written to the log.
		Log.log("ListenerManager: onSnsEvent: sns=", snsCookie, ", eventType=", state);
		for (int i = 0; i < buddyListngListeners.size(); i++) {
			BuddyListListener l = buddyListngListeners.elementAt(i);
			try {
				l.onSnsEvent(snsCookie, state, data);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onBuddiesChanged: EXCEPTION IN LISTENER");
			}
		}
	}
	
	// ##########################################################################
	// #		ConnectionStateListener implementation
	// ##########################################################################

	/**
	 * Add the registration listener.
	 */
	public void addRegistrationListener(ConnectionStateListener l) {
		// No duplicate check and no manager lock: a listener added twice is called twice per
		// event, and removeRegistrationListener must then be called twice before it stops
		// receiving connection events.
		connStateListeners.addElement(l);
	}
	
	/**
	 * Remove the registration listener.
	 */
	public void removeRegistrationListener(ConnectionStateListener l) {
		connStateListeners.removeElement(l);
	}
	
	/**
	 * The connection callbacks from here down all walk connStateListeners by index, so each one
	 * reaches duplicates as many times as they were added.
	 */
	@Override
	public void onSignedIn() {
		Log.log("ListenerManager: onRegistrationSuccessful");
		for (int i = 0; i < connStateListeners.size(); i++) {
			ConnectionStateListener l = connStateListeners.elementAt(i);
			try {
				
				l.onSignedIn();
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onRegistrationSuccessful: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		// Only the numeric error code is logged before dispatch; errorMessage is forwarded as
		// given to every listener.
		Log.log("ListenerManager: onRegistrationFailed: error=", errorCode);
		for (int i = 0; i < connStateListeners.size(); i++) {
			ConnectionStateListener l = connStateListeners.elementAt(i);
			try {
				l.onError(errorCode, errorMessage);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onRegistrationFailed: EXCEPTION IN LISTENER");
			}
		}
	}
	
	@Override
	public void onStateChanged(int code) {
		for (int i = 0; i < connStateListeners.size(); i++) {
			ConnectionStateListener l = connStateListeners.elementAt(i);
			try {
				l.onStateChanged(code);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}
	
	@Override
	public void onRegistrationStateChanged(int registered) {
		for (int i = 0; i < connStateListeners.size(); i++) {
			ConnectionStateListener l = connStateListeners.elementAt(i);
			try {
				l.onRegistrationStateChanged(registered);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * A listener's exception is printed as a stack trace instead of going through Log.logError;
	 * either way the loop continues with the next listener.
	 */
	@Override
	public void onWiFiCallingChanged(boolean delegatedBindingId) {
		for (int i = 0; i < connStateListeners.size(); i++) {
			ConnectionStateListener l = connStateListeners.elementAt(i);
			try {
				l.onWiFiCallingChanged(delegatedBindingId);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onDisconnected() {
		for (int i = 0; i < connStateListeners.size(); i++) {
			ConnectionStateListener l = connStateListeners.elementAt(i);
			try {
				l.onDisconnected();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The same EndUserMessage object is handed to every listener in turn, so a change one listener
	 * makes to it is seen by those called after it.
	 */
	@Override
	public void onEndUserMessage(EndUserMessage euMsg) {
		for (int i = 0; i < connStateListeners.size(); i++) {
			ConnectionStateListener l = connStateListeners.elementAt(i);
			try {
				l.onEndUserMessage(euMsg);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Forwards the error code, screen id and message together, in the same order the service
	 * passed them.
	 */
	@Override
	public void onErrorDetail(int errorCode, String screenId, String message) {
		for (int i = 0; i < connStateListeners.size(); i++) {
			ConnectionStateListener l = connStateListeners.elementAt(i);
			try {
				l.onErrorDetail(errorCode, screenId, message);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onConnected() {
		for (int i = 0; i < connStateListeners.size(); i++) {
			ConnectionStateListener l = connStateListeners.elementAt(i);
			try {
				l.onConnected();
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Logs before dispatch and logs each listener failure, then continues with the remaining
	 * listeners.
	 */
	@Override
	public void onSignedOut() {
		Log.log("ListenerManager: onReconnecting");
		for (int i = 0; i < connStateListeners.size(); i++) {
			ConnectionStateListener l = connStateListeners.elementAt(i);
			try {
				l.onSignedOut();
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onReconnecting: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onMessage(String capabilities) {
		// The capabilities string is written to the log in full before it reaches the listeners.
		Log.log("ListenerManager: onBindingAdded: uri=", capabilities);
		for (int i = 0; i < connStateListeners.size(); i++) {
			ConnectionStateListener l = connStateListeners.elementAt(i);
			try {
				l.onMessage(capabilities);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onBindingAdded: EXCEPTION IN LISTENER");
			}
		}
	}

	public void onBindingRemoved(String sourceUri) {
		
	}
	
	// ##########################################################################
	// #		GamingListener implementation
	// ##########################################################################

	@Override
	public void onIncomingInvitation(GameInvitation invitation) {
		// Walks gameListeners by index over the live list; the other two gaming callbacks below
		// use a snapshot array instead.
		Log.log("ListenerManager: onIncomingInvitation");
		for (int i = 0; i < gameListeners.size(); i++) {
			GamingListener l = gameListeners.elementAt(i);
			try {
				l.onIncomingInvitation(invitation);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onGameInvitation: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onInvitationCancelled(String contributionId) {
		// Iterates a toArray snapshot, so listeners added or removed while this dispatch runs
		// change the list only for later events, not for this pass.
		for (GamingListener l : gameListeners.toArray(new GamingListener[0])) {
			try {
				l.onInvitationCancelled(contributionId);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onInvitationCancelled: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onMatchmakingTerminated(String reason) {
		for (GamingListener l : gameListeners.toArray(new GamingListener[0])) {
			try {
				l.onMatchmakingTerminated(reason);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onMatchmakingTerminated: EXCEPTION IN LISTENER");
			}
		}
	}
	
	// ##########################################################################
	// #		InstantMessageListener implementation
	// ##########################################################################

	@Override
	public void onInstantMessageReceived(String sourceUri, String remoteParty, String contentType, byte[] contents, String messageId, Map<String, String> headers) {
		// Copies the live list into an array first, so a listener that registers or unregisters
		// while handling the message does not change which listeners this pass reaches; the array
		// length is read from size() just before the copy.
		InstantMessageListener[] msgListeners = new InstantMessageListener[instantMsgListeners.size()];
		instantMsgListeners.copyInto(msgListeners);
		for(InstantMessageListener l : msgListeners) {
			try {
				// This overload belongs to InstantMessageListener and feeds instantMsgListeners;
				// the overload further down that takes a chat message id and a group flag feeds
				// chatSessionListeners instead.
				l.onInstantMessageReceived(sourceUri, remoteParty, contentType, contents, messageId, headers);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onInstantMessageReceived: EXCEPTION IN LISTENER");
			}
		}
	}
	
	@Override
	public void onInstantMessageSentConfirmation(String sourceUri, boolean storeAndForward, int responseCode, String responseMsg) {
		// Sent confirmations use the live index loop rather than the snapshot that incoming
		// messages use.
		for (int i = 0; i < instantMsgListeners.size(); i++) {
			InstantMessageListener l = instantMsgListeners.elementAt(i);
			try {
				l.onInstantMessageSentConfirmation(sourceUri, storeAndForward, responseCode, responseMsg);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onInstantMessageSentConfirmation: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onPendingVoicemailIndicator(int messagesWaiting, String voicemailId) {
		// The waiting count and voicemail id are passed on unchanged; a listener failure is logged
		// with a generic message.
		for (int i = 0; i < instantMsgListeners.size(); i++) {
			InstantMessageListener l = instantMsgListeners.elementAt(i);
			try {
				l.onPendingVoicemailIndicator(messagesWaiting, voicemailId);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: EXCEPTION IN LISTENER");
			}
		}	
	}

	// ##########################################################################
	// #		IsComposingListener implementation
	// ##########################################################################

	public synchronized void addComposingListener(IsComposingListener l) {
		//Add the composing listener
		if (!composingListeners.contains(l)) {
			composingListeners.addElement(l);
		}
	}
	
	/**
	 * Remove the composing listener.
	 */
	public void removeComposingListener(IsComposingListener l) {
		composingListeners.removeElement(l);
	}
	
	@Override
	public void onIsComposingUpdate(String chatId, String sourceUri, String contentType, boolean isActive) {
		// Snapshot copy as in onInstantMessageReceived, so the composing listeners reached are
		// those registered when the update arrived.
		IsComposingListener[] msgListeners = new IsComposingListener[composingListeners.size()];
		composingListeners.copyInto(msgListeners);
		for(IsComposingListener l : msgListeners) {
			try {
				l.onIsComposingUpdate(chatId, sourceUri, contentType, isActive);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onIsComposingUpdate: EXCEPTION IN LISTENER");
			}
		}
	}

    // #########################################################
	// #  	PocListener implementation
	// #########################################################

	@Override
	public void onPocSessionInvitation(PocSessionInvitation invitation) {
		if(pocListeners != null) {
			// Index loop over the live list with each listener's exception logged, so one failing
			// listener does not stop the invitation reaching the rest.
			for (int i = 0; i < pocListeners.size(); i++) {
				try {
					pocListeners.elementAt(i).onPocSessionInvitation(invitation);
				}
				catch(Exception ex) {
					Log.logError(ex, "ListenerManager: onPocSessionInvitation: EXCEPTION IN LISTENER");
				}
			}
		}
	}

	/**
	 * The poc service reports an invitation under this name.
	 */
	@Override
	public void onInvitationReceived(PocSessionInvitation invitation) {
		// Shares the whole dispatch path with onPocSessionInvitation, so both callbacks reach the
		// same pocListeners in the same way and a change to that method affects both.
		onPocSessionInvitation(invitation);
	}
	
	// ##########################################################################
	// #		BuddyListListener implementation
	// ##########################################################################
	
	@Override
	public void onRequestSNContactListFailed() {
		Log.log("ListenerManager: onRequestSNContactListFailed");
		
		// Dispatches to a snapshot array, so a listener that adds or removes a buddy list listener
		// during dispatch changes the list only for later events, not for this pass.
		for (BuddyListListener l : buddyListngListeners.toArray(new BuddyListListener[0])) {
			try {
				l.onRequestSNContactListFailed();
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onRequestSNContactListFailed: EXCEPTION IN LISTENER");
			}
		}		
	}

	/**
	 * Synchronized and snapshot-based: the manager lock serialises this with the other
	 * synchronized methods, and the array fixes which listeners are called. A listener's exception
	 * is logged only as a message, without the exception object.
	 */
	@Override
	public synchronized void onSNCmdFailure(int responseCode, String responseText) {
		Log.log("ListenerManager: onSNCmdFailure");
		
		for (BuddyListListener l : buddyListngListeners.toArray(new BuddyListListener[0])) {
			try {
				l.onSNCmdFailure(responseCode, responseText);
			}
			catch(Exception ex) {
				Log.log("ListenerManager: onSNCmdFailure: EXCEPTION IN LISTENER");
			}
		}
	}
	
	/**
	 * The SNS id, response text and XML are forwarded unchanged while holding the manager lock.
	 */
	@Override
	public synchronized void onSNCmdResponse(int snsId, String responseText, String xml) {
		Log.log("ListenerManager: onSNCmdResponse");
		
		for (BuddyListListener l : buddyListngListeners.toArray(new BuddyListListener[0])) {
			try {
				l.onSNCmdResponse(snsId, responseText, xml);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onSNCmdResponse: EXCEPTION IN LISTENER");
			}
		}
	}
	
	/**
	 * The same BuddyList object goes to every listener, so changes one listener makes to it are
	 * visible to those called after it.
	 */
	@Override
	public synchronized void onSNContactList(BuddyList contactList) {
		Log.log("ListenerManager: onSNContactList");
		
		for (BuddyListListener l : buddyListngListeners.toArray(new BuddyListListener[0])) {
			try {
				l.onSNContactList(contactList);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onSNContactList: EXCEPTION IN LISTENER");
			}
		}
	}
	
	/**
	 * Holds the manager lock while every listener handles the submit result.
	 */
	@Override
	public synchronized void onSubmitSNContactList(boolean isSuccess) {
		Log.log("ListenerManager: onSubmitSNContactList");
		
		for (BuddyListListener l : buddyListngListeners.toArray(new BuddyListListener[0])) {
			try {
				l.onSubmitSNContactList(isSuccess);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onSubmitSNContactList: EXCEPTION IN LISTENER");
			}
		}
	}
	
	/**
	 * Not synchronized, unlike the SN callbacks just above, so it can run while another thread
	 * holds the manager lock.
	 */
	@Override
	public void onGotPresenceFromHardstate() {
		Log.log("ListenerManager: onGotPresenceFromHardstate");
		
		for (BuddyListListener l : buddyListngListeners.toArray(new BuddyListListener[0])) {
			try {
				l.onGotPresenceFromHardstate();
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onGotPresenceFromHardstate: EXCEPTION IN LISTENER");
			}
		}
	}
	
	/**
	 * The watchers array is shared by reference with every listener in the snapshot.
	 */
	@Override
	public void onWatcherUpdate(Watcher[] watchers){
		Log.log("ListenerManager: onWatcherUpdate");
		
		for (BuddyListListener l : buddyListngListeners.toArray(new BuddyListListener[0])) {
			try {
				l.onWatcherUpdate(watchers);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onWatcherUpdate: EXCEPTION IN LISTENER");
			}
		}
	}
	
	/**
	 * Forwards the success flag, the uri and the modify time as given; nothing here interprets
	 * them.
	 */
	@Override
	public void onServiceCapsUpdated(boolean isSuccess, Uri uri, int modifyTime) {
		Log.log("ListenerManager: onServiceCapsUpdated");
		
		for (BuddyListListener l : buddyListngListeners.toArray(new BuddyListListener[0])) {
			try {
				l.onServiceCapsUpdated(isSuccess, uri, modifyTime);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onServiceCapsUpdated: EXCEPTION IN LISTENER");
			}
		}
	}
	
	/**
	 * Snapshot dispatch with per-listener logging, like the other buddy list callbacks.
	 */
	@Override
	public void onConfigurationChanged() {
		Log.log("ListenerManager: onConfigurationChanged");

		for (BuddyListListener l : buddyListngListeners.toArray(new BuddyListListener[0])) {
			try {
				l.onConfigurationChanged();
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onServiceCapsUpdated: EXCEPTION IN LISTENER");
			}
		}		
	}
	
    // #########################################################
	// #  	HistoryListener implementation
	// #########################################################

	public void addHistoryListener(HistoryListener l) {
		// Takes no manager lock, unlike the synchronized add methods, so the contains check and
		// the add are two separate Vector calls; each attempt is logged whether it adds the
		// listener or not.
		if (!historyListeners.contains(l)) {
			Log.log("ListenerManager addHistoryListener");
			historyListeners.add(l);
		}
		else {
			Log.log("ListenerManager addHistoryListener: cannot add listener");
		}
	}
	
	public void removeHistoryListener(HistoryListener l) {
		// remove(Object) drops the first equal entry and returns false without effect when the
		// listener is absent.
		historyListeners.remove(l);
	}

	@Override
	public boolean onNewHistoryEntry(HistoryEntry entry) {
		// Starts from the entry's own visible flag and ORs in each listener's answer: with visible
		// false and two listeners returning false then true, the result is true. The
		// non-short-circuit |= still calls every listener after one has returned true, so no
		// listener is skipped.
		boolean historyVisible = entry.visible;
		// Walks the live Vector with no try block: an exception from a listener ends the loop,
		// skips the rest and reaches the caller, and a listener that changes historyListeners from
		// inside the call makes the iterator throw ConcurrentModificationException.
		for(HistoryListener l : historyListeners) {
			historyVisible |= l.onNewHistoryEntry(entry);
		}
		return historyVisible;
	}
	
	@Override
	public void onHistoryEntryUpdated(HistoryEntry entry) {
		// Catches Throwable, not just Exception, so even an Error from one listener is printed and
		// the loop continues; the iterator's next step runs outside the try, so changing
		// historyListeners during the loop still escapes.
		for(HistoryListener l : historyListeners) {
			try {
				l.onHistoryEntryUpdated(entry);
			}
			catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	@Override
	public void onGroupChatEntryUpdated(GroupChatEntry groupEntry) {
		// Same Throwable handling as onHistoryEntryUpdated, for group chat entries.
		for(HistoryListener l : historyListeners) {
			try {
				l.onGroupChatEntryUpdated(groupEntry);
			}
			catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	// #########################################################
	// #  	FileTransferListener implementation
	// #########################################################
	
	public void addFileTransferListener(FileTransferListener l) {
		// No manager lock here either; duplicates are skipped by the contains check alone.
		if (!fileTransferListeners.contains(l)) {
			fileTransferListeners.add(l);
		}
	}
	
	public void removeFileTransferListener(FileTransferListener l) {
		fileTransferListeners.remove(l);
	}

	// #########################################################
	// #  	ImSessionListener implementation
	// #########################################################
	
	public void addChatSessionListener(ImSessionListener l) {
		// Same duplicate rule as the file transfer list; chatSessionListeners is also filled by
		// addListener through this method.
		if (!chatSessionListeners.contains(l)) {
			chatSessionListeners.add(l);
		}
	}
	
	public void removeChatSessionListener(ImSessionListener l) {
		chatSessionListeners.remove(l);
	}
	
	@Override
	public void onInstantMessageReceived(String chatMsgId, boolean isGroupChat, String participant, String serviceId, byte[] content, String contentType) {
		// Walks chatSessionListeners with no try block, so the first listener that throws ends
		// delivery for the rest and the exception reaches whoever invoked this callback.
		for (ImSessionListener l : chatSessionListeners) {
			l.onInstantMessageReceived(chatMsgId, isGroupChat, participant, serviceId, content, contentType);
		}
	}
	
	/**
	 * The participants array is passed by reference to each chat session listener.
	 */
	@Override
	public void onParticipantsUpdate(String chatMsgId, IMParticipant[] participants) {
		for (ImSessionListener l : chatSessionListeners) {
			l.onParticipantsUpdate(chatMsgId, participants);
		}
	}
	
	/**
	 * This overload takes a participant and a boolean and feeds the chat session list; the MMtel
	 * and session service overloads further down feed other lists.
	 */
	@Override
	public void onSessionStateChanged(String participant, boolean inSession, int code) {
		for (ImSessionListener l : chatSessionListeners) {
			l.onSessionStateChanged(participant, inSession, code);
		}
	}
	
	@Override
	public void onInstantMessageFailed(String chatMsgId, String participant, int responseCode, String reason) {
		// Failure and success of chat messages both go to chatSessionListeners without catching,
		// like the other chat session callbacks.
		for (ImSessionListener l : chatSessionListeners) {
			l.onInstantMessageFailed(chatMsgId, participant, responseCode, reason);
		}
	}
	
	@Override
	public void onInstantMessageSuccessful(String chatMsgId, String participant) {
		for (ImSessionListener l : chatSessionListeners) {
			l.onInstantMessageSuccessful(chatMsgId, participant);
		}
	}

	// #########################################################
	// #  	TelephonyListener implementation
	// #########################################################
	
	public void addTelephonyListener(TelephonyServiceListener l) {
		// No lock; the contains check keeps one copy of each listener in telephonyListeners.
		if (!telephonyListeners.contains(l)) {
			telephonyListeners.add(l);
		}
	}
	
	public void removeTelephonyListener(TelephonyServiceListener l) {
		telephonyListeners.remove(l);
	}
	
	@Override
	public void onTelephonyStateChanged(int newState) {
		// No try block: a listener's exception stops the remaining telephony listeners from seeing
		// the new state.
		for (TelephonyServiceListener l : telephonyListeners) {
			l.onTelephonyStateChanged(newState);
		}
	}


	@Override
	public void onCallReplaced() {
		for (TelephonyServiceListener l : telephonyListeners) {
			l.onCallReplaced();
		}
	}
	
	@Override
	public void onSpeakerStateChanged(boolean earpiece, boolean speaker) {
		// Unlike the telephony callbacks around it, this one catches each listener's exception and
		// continues.
		for (TelephonyServiceListener l : telephonyListeners) {
			try {
				l.onSpeakerStateChanged(earpiece, speaker);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onRemoteCallStateChanged() {
		// No try block, so a throwing listener ends this loop and the exception reaches the
		// caller.
		for (TelephonyServiceListener l : telephonyListeners) {
			l.onRemoteCallStateChanged();
		}
	}
	
	@Override
	public void onCallDiverted(String callId, String fwdTo, String reason) {
		// Caught per listener, so one failure does not stop the divert notice reaching the others.
		for (TelephonyServiceListener l : telephonyListeners) {
			try {
				l.onCallDiverted(callId, fwdTo, reason);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	// #########################################################
	// #  	VideoShareListener implementation
	// #########################################################

	public void addVideoListener(VideoShareListener l) {
		// Duplicates skipped by contains; no manager lock.
		if (!vtListeners.contains(l)) {
			vtListeners.add(l);
		}
	}
	
	public void removeVideoListener(VideoShareListener l) {
		vtListeners.remove(l);
	}
	
	@Override
	public void onVideoShareStateChanged(boolean isShared, int direction) {
		// No try block: the first listener that throws stops delivery to the remaining video share
		// listeners.
		for (VideoShareListener vtl : vtListeners) {
			vtl.onVideoShareStateChanged(isShared, direction);
		}
	}
	
	@Override
	public void onCallHealthChanged(int healthValue) {
		// This single-argument onCallHealthChanged goes to the video share list; the overload
		// taking an MMtelSession goes to mmtelSessionListeners.
		for (VideoShareListener vtl : vtListeners) {
			vtl.onCallHealthChanged(healthValue);
		}
	}
	
	// #########################################################
	// #  ImSessionListener implementation
	// #########################################################
	
	@Override
	public void onIncomingChatSession(String chatMsgId, boolean isGroupChat) {
		// Delivered to chatSessionListeners without catching, like the other chat session
		// callbacks.
		for (ImSessionListener l : chatSessionListeners) {
			l.onIncomingChatSession(chatMsgId, isGroupChat);
		}
	}
	
	// #########################################################
	// #  		Avatar listener implementation
	// #########################################################
	
	public void addAvatarListener(BuddyPresenceListener l) {
		// Registers into avatarListeners, the list that receives every BuddyPresenceListener
		// callback.
		if (!avatarListeners.contains(l)) {
			avatarListeners.add(l);
		}
	}
	
	public void removeAvatarListener(BuddyPresenceListener l) {
		avatarListeners.remove(l);
	}
	
	@Override
	public void onAvatarUpdated(String remoteParty) {
		// No try block, so one listener's exception stops the avatar update for the rest.
		for (BuddyPresenceListener l : avatarListeners) {
			l.onAvatarUpdated(remoteParty);
		}
	}

	@Override
	public void onPerformAddressBookSync() {
		// Address book sync requests go to the same presence list as avatar updates, again without
		// catching.
		for (BuddyPresenceListener l : avatarListeners) {
			l.onPerformAddressBookSync();
		}
		
	}
	
	@Override
	public void onFileTransferStateChanged(String remoteParty) {
		// File transfer state, progress, incoming and complete notices walk the live list without
		// catching.
		for (FileTransferListener l : fileTransferListeners) {
			l.onFileTransferStateChanged(remoteParty);
		}
	}

	@Override
	public void onFileTransferProgress(String remoteParty, double progress) {
		// The progress value is forwarded as a double without any range check or rounding.
		for (FileTransferListener l : fileTransferListeners) {
			l.onFileTransferProgress(remoteParty, progress);
		}
	}

	@Override
	public void onIncomingFileTransfer(String remoteParty) {
		for (FileTransferListener l : fileTransferListeners) {
			l.onIncomingFileTransfer(remoteParty);
		}
	}

	@Override
	public void onFileTransferComplete(String remoteParty, boolean isIncoming, int result) {
		// The result code and direction flag are forwarded unchanged to each listener.
		for (FileTransferListener l : fileTransferListeners) {
			l.onFileTransferComplete(remoteParty, isIncoming, result);
		}
	}
	
	@Override 
	public void onPollingContactsStatusChanged(int status) {
		// Catches Throwable per listener, unlike the other presence callbacks above.
		for(BuddyPresenceListener l : avatarListeners) {
			try {
				l.onPollingContactsStatusChanged(status);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	@Override
	public void onEndUserConfirmation(EndUserConfirmation euConf) {
		// Goes to connStateListeners through the Vector iterator with no try block, unlike the
		// index loops the other connection callbacks use, so a throwing listener ends the loop.
		for(ConnectionStateListener l : connStateListeners) {
			l.onEndUserConfirmation(euConf);			
		}
	}

	@Override
	public void onDeviceFound() {
		// Each provisioning callback walks the live list and prints a listener's exception, then
		// continues.
		for (ProvisioningListener l : provisioningListeners) {
			try {
				l.onDeviceFound();
			} 
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onProvisioningComplete() {
		for (ProvisioningListener l : provisioningListeners) {
			try {
				l.onProvisioningComplete();
			} 
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onProvisioningFailed(int reason) {
		for (ProvisioningListener l : provisioningListeners) {
			try {
				l.onProvisioningFailed(reason);
			} 
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onProvisioningRequestReceived(ProvisioningDevice device) {
		// The same ProvisioningDevice object is handed to every listener.
		for (ProvisioningListener l : provisioningListeners) {
			try {
				l.onProvisioningRequestReceived(device);
			} 
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onProvisioningRequestCanceled(ProvisioningDevice device) {
		for (ProvisioningListener l : provisioningListeners) {
			try {
				l.onProvisioningRequestCanceled(device);
			} 
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override 
	public void onSMSProvisioningStepChanged(int step) {
		// The step number is forwarded as given; nothing here checks its range.
		for (ProvisioningListener l : provisioningListeners) {
			try {
				l.onSMSProvisioningStepChanged(step);
			} 
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	// #########################################################
	// #  	MMtelSessionListener implementation
	// #########################################################
	
	@Override
	public void onSessionStateChanged(MMtelSession session, int newState) {
		// Logs through logToSinks with the state boxed by Integer.valueOf; this overload takes an
		// MMtelSession and feeds mmtelSessionListeners.
		Log.logToSinks("ListenerManager: onSessionStateChanged: session = ", session,", newState = ",Integer.valueOf(newState));
		for(MMtelSessionListener l : mmtelSessionListeners) {
			try {
				l.onSessionStateChanged(session, newState);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onVideoOffered(MMtelSession session, int capability) {
		// Logs the list size once and each listener just before it is called, so the log shows how
		// far dispatch got if a listener fails.
		Log.logToSinks("ListenerManager: onVideoOffered: listeners size=",Integer.valueOf(mmtelSessionListeners.size()));
		for(MMtelSessionListener l : mmtelSessionListeners) {
			try {
				Log.logToSinks("ListenerManager: onVideoOffered: l=",l);
				l.onVideoOffered(session, capability);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	}

	@Override
	public void onVideoRemoved(MMtelSession session, int capability) {
		// The video capability value is forwarded without interpretation.
		for(MMtelSessionListener l : mmtelSessionListeners) {
			try {
				l.onVideoRemoved(session, capability);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	}
	
	@Override
	public void onVideoRejected(MMtelSession session) {
		// Rejected and accepted video notices carry only the session.
		for(MMtelSessionListener l : mmtelSessionListeners) {
			try {
				l.onVideoRejected(session);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	}

	@Override
	public void onVideoAccepted(MMtelSession session) {
		for(MMtelSessionListener l : mmtelSessionListeners) {
			try {
				l.onVideoAccepted(session);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	}
	
	@Override
	public void onCallHealthChanged(MMtelSession session, int healthValue) {
		// Session-bound health changes reach the MMtel list; the session-less overload above
		// reaches the video share list.
		for(MMtelSessionListener l : mmtelSessionListeners) {
			try {
				l.onCallHealthChanged(session, healthValue);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	}

	@Override
	public void onCallPropertiesChanged() {
		// Takes no arguments; listeners must read any changed call properties themselves.
		for(MMtelSessionListener l : mmtelSessionListeners) {
			try {
				l.onCallPropertiesChanged();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	}
	
	@Override
	public void onCallForwarded(String callId, String forwardedToFromUri) {
		// Both the call id and the forwarding uri are logged before dispatch.
		Log.log("ListenerManager: onCallForwarded: callId=", callId, ", forwardedToFromUri=", forwardedToFromUri);
		for(MMtelSessionListener l : mmtelSessionListeners) {
			try {
				l.onCallForwarded(callId, forwardedToFromUri);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	}
	
	@Override
	public void onDiscoverUserNetworkFinished(String remoteParty, boolean isChat, boolean isIpCall, String networkList) {
		// Although placed among the MMtel callbacks, this goes to the buddy list listeners through
		// a snapshot array, with each failure logged.
		for(BuddyListListener l : buddyListngListeners.toArray(new BuddyListListener[0])) {
			try {
				l.onDiscoverUserNetworkFinished(remoteParty, isChat, isIpCall, networkList);
			}
			catch(Exception ex) {
				Log.logError(ex, "ListenerManager: onServiceCapsUpdated: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onLocationShareReceived(LocationShareInfo locationInfo) {
		// Location callbacks reach the file transfer list with a per-listener catch, unlike the
		// file transfer state callbacks, which have none.
		for(FileTransferListener l : fileTransferListeners) {
			try {
				l.onLocationShareReceived(locationInfo);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onLocationPullReceived(String remoteParty, String locationRequest) {
		// Forwards the party and the request text unchanged.
		for(FileTransferListener l : fileTransferListeners) {
			try {
				l.onLocationPullReceived(remoteParty, locationRequest);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	}
	
	// #########################################################
	// #  	RcsGroupChatListener implementation
	// #########################################################
	
	@Override
	public void onNewGroupChat(String chatId, String subject, String[] participants, int status) {
		// Each group chat callback catches Throwable per listener, so every listener is tried even
		// after another fails.
		for (RcsGroupChatListener l : groupChatListeners) {
			try {
				l.onNewGroupChat(chatId, subject, participants, status);
			}
			catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void onGroupMessage(String chatId, String msgId, String serviceId, String content, String contentType, int status) {
		// Content arrives here as a String, not as bytes, and is forwarded to every listener as
		// is.
		for (RcsGroupChatListener l : groupChatListeners) {
			try {
				l.onGroupMessage(chatId, msgId, serviceId, content, contentType, status);
			}
			catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void onParticipantChange(String chatId, String participant, int action, int type) {
		// The action and type codes pass through without interpretation.
		for (RcsGroupChatListener l : groupChatListeners) {
			try {
				l.onParticipantChange(chatId, participant, action, type); 
			}
			catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void onConnectivityChange(String chatId, int status) {
		for (RcsGroupChatListener l : groupChatListeners) {
			try {
				l.onConnectivityChange(chatId, status);
			}
			catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void onComposing(String chatId, String[] participantsId) {
		// The participants array is shared by reference among the group chat listeners.
		for (RcsGroupChatListener l : groupChatListeners) {
			try {
				l.onComposing(chatId, participantsId);
			}
			catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onChatMessageFailed(String msgId, String to, int errorCode) {
		// Failure and success notices are keyed by message id and recipient.
		for (RcsGroupChatListener l : groupChatListeners) {
			try {
				l.onChatMessageFailed(msgId, to, errorCode);
			}
			catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onChatMessageSucceeded(String msgId, String to) {
		for (RcsGroupChatListener l : groupChatListeners) {
			try {
				l.onChatMessageSucceeded(msgId, to);
			}
			catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
	}	
	
	@Override
	public void onRemoteIsRecording(boolean isRecording) {
		// Caught per listener, unlike the other video share callbacks above, which have no try
		// block.
		for (VideoShareListener vtl : vtListeners) {
			try {
				vtl.onRemoteIsRecording(isRecording);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void onFileTransferFailed(String remoteParty) {
		// No try block, so the first listener that throws stops the failure notice reaching the
		// rest.
		for (FileTransferListener l : fileTransferListeners) {
			l.onFileTransferFailed(remoteParty);
		}
		
	}

	// #########################################################
	// #  	Session listener implementation
	// #########################################################
	
	@Override
	public void onSessionReceived(String sessionId, String from, String service) {
		// The four session service callbacks walk the live list without catching, so one throwing
		// listener ends delivery for that event.
		for (SessionServiceListener l:sessionSvcListeners) {
			l.onSessionReceived(sessionId, from, service);
		}
	}

	@Override
	public void onSessionStateChanged(String sessionId, int state) {
		// Third onSessionStateChanged overload, taking a session id and a state, feeding
		// sessionSvcListeners.
		for (SessionServiceListener l:sessionSvcListeners) {
			l.onSessionStateChanged(sessionId, state);
		}
	}

	@Override
	public void onSessionDataReceived(String sessionId, String cType, byte[] contents) {
		// The same byte array reference goes to every listener, so a listener that changes its
		// contents changes what later listeners receive.
		for (SessionServiceListener l:sessionSvcListeners) {
			l.onSessionDataReceived(sessionId, cType, contents);
		}
	}

	@Override
	public void onSessionBigDataReceived(String sessionId, String cType, String fileLocation) {
		// Large data is passed as a file location string rather than as bytes.
		for (SessionServiceListener l:sessionSvcListeners) {
			l.onSessionBigDataReceived(sessionId, cType, fileLocation);
		}		
	}
	
	
	// #########################################################
	// #  	Call notes listener implementation
	// #########################################################

	@Override
	public void onCallInfoReceived(String remoteParty, Bundle callInfo) {
		// The same Bundle object is handed to every enriched call listener; each call is guarded
		// by a Throwable catch.
		for(EnrichedCallListener l:callNotesListeners) {
			try {
				l.onCallInfoReceived(remoteParty, callInfo);				
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	@Override
	public void onTextNoteReceived(String remoteParty, String noteText) {
		// Text and voice notes are forwarded per remote party, unchanged.
		for(EnrichedCallListener l:callNotesListeners) {
			try {
				l.onTextNoteReceived(remoteParty, noteText);				
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	@Override
	public void onVoiceNoteReceived(String remoteParty, String fileUrl) {
		for(EnrichedCallListener l:callNotesListeners) {
			try {
				l.onVoiceNoteReceived(remoteParty, fileUrl);				
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	@Override
	public void onLiveCommandReceived(String remoteParty, String liveCmnd, String header) {
		for(EnrichedCallListener l:callNotesListeners) {
			try {
				l.onLiveCommandReceived(remoteParty, liveCmnd, header);				
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	@Override
	public void onMediaFileProgress(String callId, int progress) {
		// The progress integer is forwarded without range checks.
		for(EnrichedCallListener l:callNotesListeners) {
			try {
				l.onMediaFileProgress(callId, progress);				
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		
	}

	@Override
	public void onLiveMediaFileIncoming(String callId, String fileUri, String contentType, String fileInfo) {
		for(EnrichedCallListener l:callNotesListeners) {
			try {
				l.onLiveMediaFileIncoming(callId, fileUri, contentType, fileInfo);				
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		
	}

	@Override
	public void onMediaFileStateChanged(String callId, String fileUri, int state, int responseCode) {
		// The state and response code pass through together for each media file uri.
		for(EnrichedCallListener l:callNotesListeners) {
			try {
				l.onMediaFileStateChanged(callId, fileUri, state, responseCode);				
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		
	}

	@Override
	public void onCallComposerSessionChanged(String callId, int event) {
		// Composer session events and enriched call responses use the same Throwable catch per
		// listener.
		for(EnrichedCallListener l:callNotesListeners) {
			try {
				l.onCallComposerSessionChanged(callId, event);				
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		
	}

	@Override
	public void onEnrichedCallResponse(String callId, int reason, int error) {
		for(EnrichedCallListener l:callNotesListeners) {
			try {
				l.onEnrichedCallResponse(callId, reason, error);				
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		
	}


	@Override
	public void onCallHistorySyncStarted() {
	}

	@Override
	public void onCallHistorySyncFinished() {
	}

	// #########################################################
	// #  	OMA OblafenClient listener implementation
	// #########################################################

	public void addOmaListener(OblafenClientListener l) {
		// No duplicate check: adding the same listener twice makes it receive each client event
		// twice.
		omaListeners.addElement(l);
	}

	public void removeOmaListener(OblafenClientListener l) {
		omaListeners.removeElement(l);
	}

	@Override
	public void onOmaReconfiguredComplete(int retStatus) {
		// Each client callback catches Throwable per listener and prints it, then goes on.
		for(OblafenClientListener l : omaListeners) {
			try {
				l.onOmaReconfiguredComplete(retStatus);
			} catch(Throwable th) {
				th.printStackTrace();
			}
		}	
	}

	@Override
	public void onForceUpgrade(String newVersion, String updateUrl) {
		// The version and url strings are forwarded without checks.
		for(OblafenClientListener l : omaListeners) {
			try {
				l.onForceUpgrade(newVersion, updateUrl);
			} catch(Throwable th) {
				th.printStackTrace();
			}
		}
	}

	@Override
	public void onRegInfoEvent(int eventType, String contentLanguage) {
		// The event type and content language are forwarded as given.
		for(OblafenClientListener l : omaListeners) {
			try {
				l.onRegInfoEvent(eventType, contentLanguage);
			} catch(Throwable th) {
				th.printStackTrace();
			}
		}
	}

	@Override
	public void onSyncStarted() {
	}

	@Override
	public void onSyncFailed(int resultCode, String info) {
	}

	@Override
	public void onSyncCompleted() {
	}

	// ##########################################################################
	// #		Listeners of any type
	// ##########################################################################

	/**
	 * Adds the listener to the list of every listener interface it implements.
	 */
	public void addListener(Object l) {
		// Tests every interface separately, not as else-if, so an object that implements several
		// listener interfaces lands in each matching list; null matches none, since instanceof is
		// false for null. Registering this manager with itself would make each dispatch call back
		// into the same method without end.
		if (l instanceof RcsGroupChatListener) addGroupChatListener((RcsGroupChatListener) l);
		if (l instanceof BuddyListListener) addBuddyListListener((BuddyListListener) l);
		if (l instanceof MessageStoreListener) addMessageStoreListener((MessageStoreListener) l);
		// Some interfaces are added inline with a contains check instead of through a typed add
		// method; these inline checks take no manager lock.
		if (l instanceof SessionServiceListener && !sessionSvcListeners.contains(l)) sessionSvcListeners.add((SessionServiceListener) l);
		if (l instanceof SessionHandle && !sessHandles.contains(l)) sessHandles.add((SessionHandle) l);
		// Goes through addRegistrationListener, which skips no duplicates, so calling addListener
		// twice with one object leaves it twice in connStateListeners; the same holds for
		// omaListeners further down.
		if (l instanceof ConnectionStateListener) addRegistrationListener((ConnectionStateListener) l);
		if (l instanceof GamingListener && !gameListeners.contains(l)) gameListeners.add((GamingListener) l);
		if (l instanceof InstantMessageListener && !instantMsgListeners.contains(l)) instantMsgListeners.add((InstantMessageListener) l);
		if (l instanceof IsComposingListener) addComposingListener((IsComposingListener) l);
		if (l instanceof PocListener && !pocListeners.contains(l)) pocListeners.add((PocListener) l);
		// Through addHistoryListener, so each registration attempt is logged.
		if (l instanceof HistoryListener) addHistoryListener((HistoryListener) l);
		if (l instanceof FileTransferListener) addFileTransferListener((FileTransferListener) l);
		if (l instanceof ImSessionListener) addChatSessionListener((ImSessionListener) l);
		if (l instanceof TelephonyServiceListener) addTelephonyListener((TelephonyServiceListener) l);
		if (l instanceof VideoShareListener) addVideoListener((VideoShareListener) l);
		if (l instanceof BuddyPresenceListener) addAvatarListener((BuddyPresenceListener) l);
		if (l instanceof ProvisioningListener && !provisioningListeners.contains(l)) provisioningListeners.add((ProvisioningListener) l);
		if (l instanceof MMtelSessionListener && !mmtelSessionListeners.contains(l)) mmtelSessionListeners.add((MMtelSessionListener) l);
		if (l instanceof EnrichedCallListener && !callNotesListeners.contains(l)) callNotesListeners.add((EnrichedCallListener) l);
		if (l instanceof OblafenClientListener) addOmaListener((OblafenClientListener) l);
	}

	/**
	 * Removes the listener from every list.
	 */
	public void removeListener(Object l) {
		// Tries all twenty lists regardless of the object's type; Vector.remove returns false
		// quietly where the object is absent. Each call drops only the first equal entry, so a
		// listener added twice to connStateListeners or omaListeners keeps one copy after one
		// call.
		groupChatListeners.remove(l);
		buddyListngListeners.remove(l);
		sessionSvcListeners.remove(l);
		msgStoreListneres.remove(l);
		sessHandles.remove(l);
		connStateListeners.remove(l);
		gameListeners.remove(l);
		instantMsgListeners.remove(l);
		composingListeners.remove(l);
		pocListeners.remove(l);
		historyListeners.remove(l);
		fileTransferListeners.remove(l);
		chatSessionListeners.remove(l);
		telephonyListeners.remove(l);
		vtListeners.remove(l);
		avatarListeners.remove(l);
		provisioningListeners.remove(l);
		mmtelSessionListeners.remove(l);
		callNotesListeners.remove(l);
		omaListeners.remove(l);
	}

	public void register(Object l) {
		// register and unregister are only alternate names for addListener and removeListener and
		// behave the same.
		addListener(l);
	}

	public void unregister(Object l) {
		removeListener(l);
	}
}
