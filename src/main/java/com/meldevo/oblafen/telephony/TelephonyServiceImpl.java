package com.meldevo.oblafen.telephony;

import com.meldevo.media.WaveOut;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.oblafen.mmtel.TasXdmsImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import oblafen.OblafenException;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.mmtel.TasXdms;
import oblafen.telephony.BroadworksSca;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

/**
 * The "telephony" service: MMTel voice and video calls over the native stack. Native code makes
 * the MMtelSessionImpl objects (outgoing through nativeMakeCall, incoming through onIncomingCall)
 * and reports their progress on the sessions; this service keeps the ringing, foreground and
 * background call and the telephony state (0 idle, 1 in call, 2 ringing) and tells its listeners.
 */
public class TelephonyServiceImpl extends InternalService implements TelephonyService, MMtelSessionListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_IN_CALL = 1;
    public static final int STATE_RINGING = 2;

    private long peer;

    private final ArrayList<TelephonyServiceListener> listeners = new ArrayList<TelephonyServiceListener>(3);
    private final LinkedHashMap<String, MMtelSessionImpl> sessions = new LinkedHashMap<String, MMtelSessionImpl>();

    private MMtelSessionImpl ringingCall;
    private MMtelSessionImpl foregroundCall;
    private MMtelSessionImpl backgroundCall;
    private int state = STATE_IDLE;
    private int callPrivacy;
    private final TasXdmsImpl tasXdms = new TasXdmsImpl();

    //-----------------------------------------------------------------
    // initialization
    //-----------------------------------------------------------------
    static {initIDs();}
    private static native void initIDs();
    private native void create(Object obj);
    private native void free();

    public TelephonyServiceImpl(OblafenClientImpl service) {
        super(service);
        create(service);
    }

    //-----------------------------------------------------------------
    // InternalService
    //-----------------------------------------------------------------
    @Override
    public String getName() {
        return "telephony";
    }

    @Override
    public void onProvisioned() {
    }

    @Override
    public void onSignIn() {
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void terminate() {
        listeners.clear();
        free();
    }

    //-----------------------------------------------------------------
    // listeners
    //-----------------------------------------------------------------
    @Override
    public synchronized void addTelephonyServiceListener(TelephonyServiceListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public synchronized void removeTelephonyServiceListener(TelephonyServiceListener listener) {
        listeners.remove(listener);
    }

    private synchronized TelephonyServiceListener[] getListeners() {
        return listeners.toArray(new TelephonyServiceListener[listeners.size()]);
    }

    private void setState(int newState) {
        Log.logToSinks("TelephonyServiceImpl: setState: newState=", newState, ", oldState=", state);
        state = newState;
        for (TelephonyServiceListener l : getListeners()) {
            try {
                l.onTelephonyStateChanged(newState);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Ringing wins over a call in progress; no call at all is idle.
     */
    private void updateState() {
        int newState;
        synchronized (this) {
            if (ringingCall != null)
                newState = STATE_RINGING;
            else if (foregroundCall != null || backgroundCall != null)
                newState = STATE_IN_CALL;
            else
                newState = STATE_IDLE;
        }
        if (newState != state)
            setState(newState);
    }

    //-----------------------------------------------------------------
    // calls
    //-----------------------------------------------------------------
    @Override
    public MMtelSession makeCall(String number, String contactName, boolean needVideo, String extraData) throws OblafenException {
        return makeCall(number, contactName, needVideo, extraData, null);
    }

    /**
     * A call in progress is put on hold first; with a held call as well there is no room (5).
     */
    @Override
    public MMtelSession makeCall(String number, String contactName, boolean needVideo, String extraData, String[] participants) throws OblafenException {
        Log.logToSinks("TelephonyServiceImpl: makeCall: uri=", number, ", needVideo=", needVideo);
        synchronized (this) {
            if (foregroundCall != null && backgroundCall != null) {
                throw new OblafenException(5);
            }
        }
        if (foregroundCall != null) {
            holdCallWithId(foregroundCall.getSessionId());
        }
        MMtelSessionImpl session = nativeMakeCall(number, contactName, needVideo, extraData, participants);
        if (session == null) {
            throw new OblafenException(-1);
        }
        addSession(session, false);
        synchronized (this) {
            if (foregroundCall != null) {
                backgroundCall = foregroundCall;
            }
            foregroundCall = session;
        }
        updateState();
        return session;
    }

    @Override
    public MMtelSession makeVideoCall(String number, String contactName) throws OblafenException {
        return makeCall(number, contactName, true, null);
    }

    @Override
    public boolean canMakeCall(String to) {
        return backgroundCall == null && ringingCall == null;
    }

    @Override
    public void hangUpCallWithId(String sessionId) {
        Log.logToSinks("TelephonyServiceImpl: hangUpCallWithId: sessionId=", sessionId);
        if (sessionId == null)
            return;
        if (ringingCall != null && sessionId.equals(ringingCall.getSessionId()) && ringingCall.getState() == 0) {
            nativeRejectCall(sessionId, 0);
            return;
        }
        nativeHangUp(sessionId);
    }

    @Override
    public void rejectCall(int reason) {
        Log.logToSinks("TelephonyServiceImpl: rejectCall: reason=", reason, ", ringingCall=", ringingCall);
        MMtelSessionImpl call = ringingCall;
        if (call != null) {
            nativeRejectCall(call.getSessionId(), reason);
        }
    }

    @Override
    public void rejectCall() {
        rejectCall(0);
    }

    /**
     * The call in progress is ended (terminateExisting) or put on hold, then the ringing call is
     * answered and takes the foreground.
     */
    @Override
    public void answerCall(boolean terminateExisting, boolean needVideo) {
        Log.logToSinks("TelephonyServiceImpl: answerCall: terminateExisting=", terminateExisting, ", needVideo=", needVideo);
        MMtelSessionImpl call = ringingCall;
        if (call == null)
            return;
        MMtelSessionImpl current = foregroundCall;
        if (current != null && current != call) {
            if (terminateExisting) {
                hangUpCallWithId(current.getSessionId());
            } else {
                holdCallWithId(current.getSessionId());
            }
        }
        synchronized (this) {
            if (current != null && current != call && !terminateExisting) {
                backgroundCall = current;
            }
            foregroundCall = call;
            ringingCall = null;
        }
        nativeAnswerCall(call.getSessionId(), needVideo);
        updateState();
    }

    @Override
    public void answerAsRegularCall() {
        MMtelSessionImpl call = ringingCall;
        if (call != null) {
            call.setAcceptedAsCsCall();
        }
        answerCall(false, false);
    }

    @Override
    public boolean holdCallWithId(String sessionId) {
        Log.logToSinks("TelephonyServiceImpl: holdCallWithId: sessionId=", sessionId);
        return sessionId != null && nativeHold(sessionId, true);
    }

    /**
     * The call taken off hold comes to the foreground; the one there goes on hold.
     */
    @Override
    public boolean unholdCallWithId(String sessionId) {
        Log.logToSinks("TelephonyServiceImpl: unholdCallWithId: sessionId=", sessionId);
        MMtelSessionImpl call = getSession(sessionId);
        if (call == null)
            return false;
        if (call == backgroundCall) {
            MMtelSessionImpl current = foregroundCall;
            if (current != null && !current.isOnHold()) {
                holdCallWithId(current.getSessionId());
            }
            synchronized (this) {
                backgroundCall = current;
                foregroundCall = call;
            }
        }
        return nativeHold(sessionId, false);
    }

    @Override
    public boolean canUnholdCall(String sessionId) {
        MMtelSessionImpl call = getSession(sessionId);
        return call != null && !call.isRemoteOnHold();
    }

    @Override
    public boolean isCallOnHold(String sessionId) {
        MMtelSessionImpl call = getSession(sessionId);
        return call != null && call.isOnHold();
    }

    @Override
    public void setSpeakerMode(boolean useSpeakerphoneOn) {
        MMtelSessionImpl call = foregroundCall;
        if (call != null) {
            call.setSpeaker(useSpeakerphoneOn);
        }
        for (TelephonyServiceListener l : getListeners()) {
            try {
                l.onSpeakerStateChanged(useSpeakerphoneOn, canSetSpeakerMode());
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    @Override
    public boolean canSetSpeakerMode() {
        return foregroundCall != null || WaveOut.isSpeakerOn();
    }

    @Override
    public MMtelSession getForegroundCall() {
        return foregroundCall;
    }

    @Override
    public MMtelSession getBackgroundCall() {
        return backgroundCall;
    }

    @Override
    public MMtelSession getRingingCall() {
        return ringingCall;
    }

    @Override
    public MMtelSession getSessionWithId(String sessionId) {
        return getSession(sessionId);
    }

    private synchronized MMtelSessionImpl getSession(String sessionId) {
        if (sessionId == null)
            return null;
        return sessions.get(sessionId);
    }

    @Override
    public boolean hasForegroundCall() {
        return foregroundCall != null;
    }

    @Override
    public boolean hasBackgroundCall() {
        return backgroundCall != null;
    }

    @Override
    public boolean hasRingingCall() {
        return ringingCall != null;
    }

    @Override
    public int getCallState() {
        return state;
    }

    @Override
    public synchronized String[] getAllIds() {
        return sessions.keySet().toArray(new String[sessions.size()]);
    }

    @Override
    public boolean forwardCall(String sessionId, String number) {
        Log.logToSinks("TelephonyServiceImpl: forwardCall: sessionId=", sessionId, ", number=", number);
        return nativeForwardCall(sessionId, number);
    }

    /**
     * No Broadworks shared call appearance is offered by this stack.
     */
    @Override
    public BroadworksSca getBroadworksSca() {
        return null;
    }

    @Override
    public int getCallPrivacy() {
        return callPrivacy;
    }

    @Override
    public void setCallPrivacy(int callPrivacy) {
        this.callPrivacy = callPrivacy;
        nativeSetCallPrivacy(callPrivacy);
    }

    /**
     * Call groups are Broadworks lines, which this stack does not offer.
     */
    @Override
    public boolean addLineToCallGroup(String sessionId, String groupName) {
        return false;
    }

    @Override
    public boolean removeLineFromCallGroup(String groupName) {
        return false;
    }

    @Override
    public String[] getCallGroupLabels() {
        return new String[0];
    }

    @Override
    public String[] getCallGroupLines() {
        return new String[0];
    }

    @Override
    public String[] getCallGroupOngoingCalls() {
        return new String[0];
    }

    @Override
    public boolean addToConferenceCall(String confSessionId, String joiningSessionId) {
        Log.logToSinks("TelephonyServiceImpl: addToConferenceCall: conf=", confSessionId, ", joining=", joiningSessionId);
        return nativeAddToConference(confSessionId, joiningSessionId);
    }

    /**
     * The TAS XDMS document (call forwarding, barring, identity), kept by the stack over XCAP.
     */
    @Override
    public TasXdms getTasXdms() {
        return tasXdms;
    }

    //-----------------------------------------------------------------
    // video
    //-----------------------------------------------------------------
    @Override
    public boolean holdVideoCallWithId(String sessionId) {
        return holdCallWithId(sessionId);
    }

    @Override
    public boolean unholdVideoCallWithId(String sessionId) {
        return unholdCallWithId(sessionId);
    }

    @Override
    public boolean isVideoOnHold(String sessionId, boolean isLocalOnHold) {
        MMtelSessionImpl call = getSession(sessionId);
        if (call == null)
            return false;
        return isLocalOnHold ? call.isOnHold() : call.isRemoteOnHold();
    }

    public void offerVideo(String sessionId, int offeredMedia) {
        Log.logToSinks("TelephonyServiceImpl: offerVideo: sessionId=", sessionId, ", offeredMedia=", offeredMedia);
        nativeOfferVideo(sessionId, offeredMedia);
    }

    @Override
    public boolean acceptVideoOffer(String sessionId) {
        Log.logToSinks("TelephonyServiceImpl: acceptVideoOffer: sessionId=", sessionId);
        return nativeAcceptVideoOffer(sessionId);
    }

    @Override
    public void rejectVideoOffer(String sessionId) {
        Log.logToSinks("TelephonyServiceImpl: rejectVideoOffer: sessionId=", sessionId);
        nativeRejectVideoOffer(sessionId);
    }

    @Override
    public void cancelOutgoingOffer(String sessionId) {
        Log.logToSinks("TelephonyServiceImpl: cancelOutgoingOffer: sessionId=", sessionId);
        nativeCancelVideoOffer(sessionId);
    }

    @Override
    public boolean removeVideo(String sessionId) {
        Log.logToSinks("TelephonyServiceImpl: removeVideo: sessionId=", sessionId);
        return nativeRemoveVideo(sessionId);
    }

    public int getVideoDirectionById(String sessionId) {
        return nativeGetVideoDirection(sessionId);
    }

    public void setVideoOut(String sessionId, Object videoOut, Class<?> videoOutClass) {
        Log.logToSinks("TelephonyServiceImpl: setVideoOut: sessionId=", sessionId, ", videoOut=", videoOut);
        nativeSetVideoOut(sessionId, videoOut, videoOutClass);
    }

    public String getCallStatistic(String sessionId, String name) {
        return nativeGetCallStatistic(sessionId, name);
    }

    //-----------------------------------------------------------------
    // conference, merge, pull
    //-----------------------------------------------------------------
    @Override
    public boolean canMergeCall(String callSessionId, String secondPartCallSessionId) {
        MMtelSessionImpl first = getSession(callSessionId);
        MMtelSessionImpl second = getSession(secondPartCallSessionId);
        return first != null && second != null && first != second
                && first.getState() == 1 && second.getState() == 1;
    }

    /**
     * Both calls are replaced by the conference call that native code makes.
     */
    @Override
    public MMtelSession mergeCall(String sessionId, String otherSessionId) {
        Log.logToSinks("TelephonyServiceImpl: mergeCall: sessionId=", sessionId, ", otherSessionId=", otherSessionId);
        MMtelSessionImpl conference = nativeMergeCall(sessionId, otherSessionId);
        if (conference != null) {
            addSession(conference, false);
            synchronized (this) {
                foregroundCall = conference;
                backgroundCall = null;
            }
            updateState();
        }
        return conference;
    }

    @Override
    public boolean isConferenceCall(String sessionId) {
        String[] participants = getParticipants(sessionId);
        return participants != null && participants.length > 1;
    }

    @Override
    public boolean isCallHandoverInProgress() {
        return false;
    }

    @Override
    public MMtelSession pullCall(String sessionId) {
        Log.logToSinks("TelephonyServiceImpl: pullCall: sessionId=", sessionId);
        MMtelSessionImpl call = nativePullCall(sessionId);
        if (call != null) {
            addSession(call, false);
            synchronized (this) {
                if (foregroundCall == null)
                    foregroundCall = call;
            }
            updateState();
        }
        return call;
    }

    @Override
    public String[] getParticipants(String sessionId) {
        return nativeGetParticipants(sessionId);
    }

    //-----------------------------------------------------------------
    // sessions
    //-----------------------------------------------------------------
    private void addSession(MMtelSessionImpl session, boolean isIncoming) {
        BuddyListServiceImpl buddyListService = (BuddyListServiceImpl) oblafenClient.getService("buddylist");
        session.initSession(isIncoming, buddyListService, this);
        session.addListener(this);
        synchronized (this) {
            sessions.put(session.getSessionId(), session);
        }
    }

    /**
     * A session's end frees its slot; a held call then comes to the foreground. The ended call
     * goes to the call log (missed: an incoming call never answered).
     */
    @Override
    public void onSessionStateChanged(MMtelSession session, int sessionState) {
        if (sessionState != 2)
            return;
        Log.logToSinks("TelephonyServiceImpl: onSessionStateChanged: ended sessionId=", session.getSessionId());
        synchronized (this) {
            sessions.values().remove(session);
            if (ringingCall == session) {
                ringingCall = null;
            } else if (backgroundCall == session) {
                backgroundCall = null;
            } else if (foregroundCall == session) {
                foregroundCall = backgroundCall;
                backgroundCall = null;
            }
        }
        updateState();
        MMtelSessionImpl call = (MMtelSessionImpl) session;
        HistoryEntry entry = new HistoryEntry();
        entry.type = call.isInitiatedAsVideoCall() ? HistoryEntry.TYPE_3 : HistoryEntry.TYPE_2;
        entry.remoteUri = call.getRemoteURI();
        entry.remoteDisplayName = call.getRemoteDisplayName();
        entry.messageId = call.getSessionId();
        entry.outgoing = !call.isIncoming();
        entry.timestamp = call.getStartCallTimestamp() > 0 ? call.getStartCallTimestamp() : System.currentTimeMillis();
        entry.content2 = String.valueOf(call.getDuration());
        if (call.isIncoming() && !call.hasBeenActive()) {
            entry.addExtraFlags(4);
            entry.visible = false; // unread until the calls tab shows it
        }
        call.setHistoryRowId(((HistoryServiceImpl) oblafenClient.getService("history")).saveCallLogToNativeAdressBook(entry));
    }

    @Override
    public void onCallForwarded(String fromPeer, String toPeer) {
    }

    @Override
    public void onCallHealthChanged(MMtelSession session, int health) {
    }

    @Override
    public void onCallPropertiesChanged() {
    }

    @Override
    public void onVideoOffered(MMtelSession session, int videoDirection) {
    }

    @Override
    public void onVideoAccepted(MMtelSession session) {
    }

    @Override
    public void onVideoRejected(MMtelSession session) {
    }

    @Override
    public void onVideoRemoved(MMtelSession session, int videoDirection) {
    }

    //------------------------------------------------------------------
    // callbacks from native code
    //------------------------------------------------------------------
    private void onIncomingCall(MMtelSessionImpl session) {
        try {
            Log.logToSinks("TelephonyServiceImpl: onIncomingCall: session=", session);
            addSession(session, true);
            synchronized (this) {
                ringingCall = session;
            }
            updateState();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void onCallReplaced() {
        for (TelephonyServiceListener l : getListeners()) {
            try {
                l.onCallReplaced();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private void onRemoteCallStateChanged() {
        for (TelephonyServiceListener l : getListeners()) {
            try {
                l.onRemoteCallStateChanged();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private void onCallDiverted(String to, String reason, String sessionId) {
        for (TelephonyServiceListener l : getListeners()) {
            try {
                l.onCallDiverted(to, reason, sessionId);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    //------------------------------------------------------------------
    // native methods
    //------------------------------------------------------------------
    private native MMtelSessionImpl nativeMakeCall(String to, String contactName, boolean needVideo, String extraData, String[] participants);
    private native void nativeAnswerCall(String sessionId, boolean needVideo);
    private native void nativeRejectCall(String sessionId, int reason);
    private native void nativeHangUp(String sessionId);
    private native boolean nativeHold(String sessionId, boolean hold);
    private native void nativeOfferVideo(String sessionId, int offeredMedia);
    private native boolean nativeAcceptVideoOffer(String sessionId);
    private native void nativeRejectVideoOffer(String sessionId);
    private native void nativeCancelVideoOffer(String sessionId);
    private native boolean nativeRemoveVideo(String sessionId);
    private native int nativeGetVideoDirection(String sessionId);
    private native void nativeSetVideoOut(String sessionId, Object videoOut, Class<?> videoOutClass);
    private native String nativeGetCallStatistic(String sessionId, String name);
    private native boolean nativeForwardCall(String sessionId, String number);
    private native void nativeSetCallPrivacy(int callPrivacy);
    private native boolean nativeAddToConference(String confSessionId, String joiningSessionId);
    private native MMtelSessionImpl nativeMergeCall(String sessionId, String otherSessionId);
    private native MMtelSessionImpl nativePullCall(String sessionId);
    private native String[] nativeGetParticipants(String sessionId);
}
