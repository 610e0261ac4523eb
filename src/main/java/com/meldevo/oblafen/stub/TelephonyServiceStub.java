/*
 * Simulates call handling with three session slots (ringing, foreground and background) and a
 * numeric call state that is pushed to registered listeners on every change. An outgoing call puts
 * the current foreground call on hold in the background slot and starts a new foreground session.
 * A helper thread then places a new ringing session two seconds later. Sessions report back
 * through onCallEstablished and onCallEnded, which move sessions between slots and recompute the
 * state. Only access to the listener list is synchronized.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.mmtel.TasXdms;
import oblafen.telephony.BroadworksSca;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

public class TelephonyServiceStub implements TelephonyService {
    /**
     * Guarded by this object's lock; registration skips duplicates.
     */
    private final ArrayList<TelephonyServiceListener> listeners;

    MMTelSessionStub backgroundCall;
    MMTelSessionStub foregroundCall;
    /**
     * Package-visible so StartOutgoingSequence can set ringingCall directly.
     */
    MMTelSessionStub ringingCall;
    /**
     * The last value passed to setState; it starts at 0.
     */
    private int state;

    public TelephonyServiceStub() {
        this.state = 0;
        this.listeners = new ArrayList<TelephonyServiceListener>(3);
    }

    @Override
    public synchronized void addTelephonyServiceListener(
            TelephonyServiceListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void answerCall(boolean terminateExisting, boolean withVideo) {
        Log.logToSinks("TelephonyServiceStub: answerCall: terminateExisting=", terminateExisting);
        // An existing foreground call is either ended or put on hold and moved to the background
        // slot.
        if(foregroundCall != null) {
            if(terminateExisting) {
                foregroundCall.leave();
            }
            else {
                foregroundCall.setOnHold(true);
                backgroundCall = foregroundCall;
            }
            
            foregroundCall = null;
        }
        
        // Expects a ringing call. ringingCall is not cleared here; onCallEstablished clears it
        // when it is given this session.
        foregroundCall = ringingCall;
        
        foregroundCall.accept();
    }

    @Override
    public boolean canMakeCall(String callee) {
        // Ignores callee and the foreground slot. A single foreground call still allows a new
        // call, which makeCall then moves to the background.
        return backgroundCall == null && ringingCall == null;
    }

    @Override
    public MMtelSession getBackgroundCall() {
        return backgroundCall;
    }

    @Override
    public MMtelSession getForegroundCall() {
        return foregroundCall;
    }

    @Override
    public MMtelSession getRingingCall() {
        return ringingCall;
    }

    @Override
    public int getCallState() {
        return state;
    }

    @Override
    public boolean hasBackgroundCall() {
        return backgroundCall != null;
    }

    @Override
    public boolean hasForegroundCall() {
        return foregroundCall != null;
    }

    @Override
    public boolean hasRingingCall() {
        return ringingCall != null;
    }

    /**
     * Only a session that was ringing changes slots: it becomes foreground, and any previous
     * foreground call moves to the background. The state becomes 1 in every case.
     */
    void onCallEstablished(MMTelSessionStub mmTelSession) {
        Log.logToSinks("TelephonyServiceStub: onCallEstablished");
        if(ringingCall == mmTelSession) {
            ringingCall = null;

            if(foregroundCall != null) {
                backgroundCall = foregroundCall;
            }
            
            foregroundCall = mmTelSession;

        }
        setState(1);
    }

    /**
     * Clears whichever slot holds the session, checking ringing, then background, then foreground;
     * ending the foreground call promotes the background call. Example: with A in foreground and B
     * in background, A ending gives foreground B, empty background and state 1; if B then ends,
     * both slots are empty and the state becomes 0.
     */
    void onCallEnded(MMTelSessionStub mmTelSession) {
        Log.logToSinks("TelephonyServiceStub: onCallEnded");
        if(ringingCall == mmTelSession) {
            ringingCall = null;
        }
        else if(backgroundCall == mmTelSession) {
            backgroundCall = null;
        }
        else if(foregroundCall == mmTelSession) {
            foregroundCall = null;
            
            if(backgroundCall != null) {
                foregroundCall = backgroundCall;
                backgroundCall = null;
            }
        }
        
        // A ringing call alone does not keep the state at 1.
        if(foregroundCall == null && backgroundCall == null) {
            setState(0);
        }
        else {
            setState(1);
        }
    }

    @Override
    public MMtelSession makeCall(String remoteUser, String rtpmap, boolean ignoredParam,
            String remoteUserLabel) throws OblafenException {
        Log.logToSinks("TelephonyServiceStub: makeCall: uri=", remoteUser);
        // With both slots in use there is no room, so the call is refused with code 5.
        if(foregroundCall != null && backgroundCall != null) {
            throw new OblafenException(5);
        }
        
        if(foregroundCall != null) {
            foregroundCall.setOnHold(true);
            backgroundCall = foregroundCall;
        }
        
        // Created with false as the second argument, unlike the true used by
        // StartOutgoingSequence.
        foregroundCall = new MMTelSessionStub(remoteUser, false, this);
        foregroundCall.triggerAcceptCycle();
        // Two seconds later this thread sets a new ringing session and state 2, so that change
        // follows the state 1 set on the next line.
        new Thread(new StartOutgoingSequence(this)).start();
        setState(1);
        
        return foregroundCall;
    }

    @Override
    public MMtelSession makeCall(String remoteUser, String rtpmap, boolean ignoredParam,
            String remoteUserLabel, String[] additionalParams) throws OblafenException {
        // Performs the same steps as the four-argument overload; additionalParams is not used.
        Log.logToSinks("TelephonyServiceStub: makeCall: uri=", remoteUser);
        if(foregroundCall != null && backgroundCall != null) {
            throw new OblafenException(5);
        }
        
        if(foregroundCall != null) {
            foregroundCall.setOnHold(true);
            backgroundCall = foregroundCall;
        }
        
        foregroundCall = new MMTelSessionStub(remoteUser, false, this);
        foregroundCall.triggerAcceptCycle();
        new Thread(new StartOutgoingSequence(this)).start();
        setState(1);
        
        return foregroundCall;
    }

    @Override
    public MMtelSession makeVideoCall(String remoteUser,
            String remoteUserLabel) throws OblafenException {
        // Delegates with a null rtpmap and adds no video-specific handling.
        return makeCall(remoteUser, null, false, remoteUserLabel);
    }

    @Override
    public void rejectCall() {
        Log.logToSinks("TelephonyServiceStub: rejectCall: ringingCall=", ringingCall);
        // Calls leave but does not clear ringingCall itself.
        if(ringingCall != null) {
            ringingCall.leave();
        }
    }

    @Override
    public synchronized void removeTelephonyServiceListener(
            TelephonyServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Copies the list under the lock so setState can notify without holding it, and listeners may
     * add or remove themselves during callbacks.
     */
    private synchronized TelephonyServiceListener[] getListeners() {
        return listeners.toArray(new TelephonyServiceListener[listeners.size()]);
    }
    
    /**
     * Not synchronized. Listeners are called on the thread that changes the state, e.g. the
     * StartOutgoingSequence thread.
     */
    final void setState(int newState) {
        Log.logToSinks("TelephonyServiceStub: setState: newState=", newState);
        this.state = newState;
        
        for(TelephonyServiceListener l : getListeners()) {
            l.onTelephonyStateChanged(newState);
        }
    }

    @Override
    public void answerAsRegularCall() {
    }

    @Override
    public void hangUpCallWithId(String callId) {
        Log.logToSinks("TelephonyServiceStub: handUpWithId: sessionId=", callId);
        // The three checks are independent and run in the order ringing, background, foreground.
        // The background slot is cleared before the foreground check, so ending the foreground
        // call never promotes a call that was just hung up.
        if(ringingCall != null && ringingCall.getSessionId().equals(callId)) {
            ringingCall.leave();
            
            Log.logToSinks("TelephonyServiceStub: handUpWithId: terminated ringing call");
        }
        
        if(backgroundCall != null && backgroundCall.getSessionId().equals(callId)) {
            backgroundCall.leave();
            backgroundCall = null;
            
            Log.logToSinks("TelephonyServiceStub: handUpWithId: terminated background call");
        }
        
        if(foregroundCall != null && foregroundCall.getSessionId().equals(callId)) {
            MMTelSessionStub callToClose = foregroundCall;
            
            // The background call, if any, becomes foreground and is taken off hold before the old
            // foreground call is left.
            if(backgroundCall != null) {
                foregroundCall = backgroundCall;
                backgroundCall = null;
                
                if(foregroundCall.isOnHold()) {
                    foregroundCall.setOnHold(false);
                }
            }
            
            callToClose.leave();
            
            Log.logToSinks("TelephonyServiceStub: handUpWithId: terminated foreground call");
        }
    }

    @Override
    public boolean holdCallWithId(String callId) {
        if(foregroundCall != null && foregroundCall.getSessionId().equals(callId)) {
            foregroundCall.setOnHold(true);
        }
        // Returns true even when no foreground call has this id; background calls are not checked.
        return true;
    }

    @Override
    public boolean unholdCallWithId(String callId) {
        if(foregroundCall != null && foregroundCall.getSessionId().equals(callId)) {
            foregroundCall.setOnHold(false);
        }
        // Unholding the background call swaps it with the foreground call, which is put on hold
        // first. Example: with A active in foreground and B held in background, unholding B gives
        // foreground B active and background A held.
        if(backgroundCall != null && backgroundCall.getSessionId().equals(callId)) {
            if(!foregroundCall.isOnHold()) {
                foregroundCall.setOnHold(true);
            }
            backgroundCall.setOnHold(false);
            
            MMTelSessionStub f = foregroundCall;
            foregroundCall = backgroundCall;
            backgroundCall = f;
        }
        
        return true;
    }

    @Override
    public boolean isCallOnHold(String callId) {
        // Ringing calls are not checked, so their ids return false.
        if(foregroundCall != null && foregroundCall.getSessionId().equals(callId)) {
            return foregroundCall.isOnHold();
        }
        
        if(backgroundCall != null && backgroundCall.getSessionId().equals(callId)) {
            return backgroundCall.isOnHold();
        }
        
        return false;
    }

    @Override
    public boolean addLineToCallGroup(String sessionId, String groupName) {
        return false;
    }

    public void addMMtelSessionListener(MMtelSessionListener listener) {
    }

    @Override
    public boolean addToConferenceCall(String confSessionId, String joiningSessionId) {
        return false;
    }

    @Override
    public void cancelOutgoingOffer(String sessionId) {
    }

    @Override
    public boolean forwardCall(String sessionId, String number) {
        return false;
    }

    @Override
    public String[] getAllIds() {
        return null;
    }

    @Override
    public BroadworksSca getBroadworksSca() {
        return null;
    }

    @Override
    public String[] getCallGroupLabels() {
        return null;
    }

    @Override
    public String[] getCallGroupLines() {
        return null;
    }

    @Override
    public String[] getCallGroupOngoingCalls() {
        return null;
    }

    @Override
    public int getCallPrivacy() {
        return 0;
    }

    public String getName() {
        return "telephony";
    }

    @Override
    public String[] getParticipants(String sessionId) {
        return null;
    }

    @Override
    public MMtelSession getSessionWithId(String sessionId) {
        return null;
    }

    public int getState() {
        return 4;
    }

    @Override
    public TasXdms getTasXdms() {
        return null;
    }

    @Override
    public boolean isConferenceCall(String sessionId) {
        return false;
    }

    @Override
    public boolean isVideoOnHold(String sessionId, boolean isLocalOnHold) {
        return false;
    }

    @Override
    public MMtelSession mergeCall(String sessionId, String otherSessionId) {
        return null;
    }

    @Override
    public MMtelSession pullCall(String sessionId) {
        return null;
    }

    @Override
    public void rejectCall(int reason) {
    }

    @Override
    public boolean removeLineFromCallGroup(String groupName) {
        return false;
    }

    public void removeMMtelSessionListener(MMtelSessionListener listener) {
    }

    @Override
    public boolean removeVideo(String sessionId) {
        return false;
    }
    
    @Override
    public void setCallPrivacy(int callPrivacy) {
    }

    @Override
    public boolean acceptVideoOffer(String callId) {
        return false;
    }

    @Override
    public void rejectVideoOffer(String callId) {
    }
    
    @Override
    public void terminate() {
    }

    @Override
    public boolean canSetSpeakerMode() {
        return true;
    }

    @Override
    public void setSpeakerMode(boolean speakerOn) {
    }

    @Override
    public boolean holdVideoCallWithId(String callId) {
        return false;
    }

    @Override
    public boolean unholdVideoCallWithId(String callId) {
        return false;
    }

    @Override
    public boolean canUnholdCall(String callId) {
        return true;
    }

    public boolean isCallForwarded() {
        return false;
    }

    @Override
    public boolean isCallHandoverInProgress() {
        return false;
    }

    @Override
    public boolean canMergeCall(String callId1, String callId2) {
        return false;
    }
    
    public String getCallForwardedByFromUri(){
    	return null;
    }
    
    public void onCallForwarded(String from, String to, String toUri) {
    } 
}
