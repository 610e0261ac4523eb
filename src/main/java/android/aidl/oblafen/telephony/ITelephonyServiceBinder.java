/*
 * Exposes a TelephonyService to binder clients through the ITelephonyService AIDL stub. Calls from
 * clients mostly pass straight through to the service. Any MMtelSession the service returns is
 * wrapped in an IMMTelSessionBinder, and TasXdms and Broadworks SCA objects get their own binder
 * wrappers. The constructor registers an inner listener on the service, which fans service events
 * out to the remote listeners kept in iListeners. That list is only read or changed inside methods
 * synchronized on this instance.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.BinderListeners;
import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionBinder;
import android.aidl.oblafen.mmtel.ITasXdms;
import android.aidl.oblafen.mmtel.ITasXdmsBinder;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.TasXdms;
import oblafen.telephony.TelephonyService;

public class ITelephonyServiceBinder extends ITelephonyService$Stub {

    /**
     * Backing service that every AIDL method delegates to.
     */
    private final TelephonyService service;

    /**
     * Remote listeners that receive service events. Duplicates are kept out by
     * BinderListeners.indexOf rather than List.contains, so the match is whatever that helper
     * compares.
     */
    private final ArrayList<ITelephonyServiceListener> iListeners =
            new ArrayList<ITelephonyServiceListener>(3);

    public ITelephonyServiceBinder(TelephonyService service) {
        this.service = service;

        // This escapes `this` before the constructor finishes. That is still workable because
        // field initializers, including iListeners, run before the constructor body, so an early
        // event sees an empty list.
        service.addTelephonyServiceListener(new ITelephonyServiceBinder$TelephonyServiceListenerImpl(this));
    }

    @Override
    public IMMTelSession makeCall(String number, String domain, boolean lte, String callId) {
        // Any Exception is logged and turned into null, so the client cannot tell a failed call
        // from a service that returned no session.
        try {
            MMtelSession iSession = service.makeCall(number, domain, lte, callId);
            if (iSession != null) {
                return new IMMTelSessionBinder(iSession);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public IMMTelSession makeCallWithProps(String number, String domain, boolean lte,
            String callId, String[] props) {
        try {
            // Same handling as makeCall, with the extra props passed to the service's overloaded
            // makeCall.
            MMtelSession iSession = service.makeCall(number, domain, lte, callId, props);
            if (iSession != null) {
                return new IMMTelSessionBinder(iSession);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } return null;
    }

    /**
     * Only OblafenException is caught here, unlike makeCall; other runtime exceptions propagate to
     * the binder caller.
     */
    @Override
    public IMMTelSession makeVideoCall(String number, String callId) {
        try {
            MMtelSession iSession = service.makeVideoCall(number, callId);
            if (iSession != null) {
                return new IMMTelSessionBinder(iSession);
            }

        } catch (OblafenException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public synchronized void addTelephonyServiceListener(ITelephonyServiceListener listener) {

        // Registering the same listener twice does nothing, so each listener gets each event once.
        if (BinderListeners.indexOf(iListeners, listener) < 0) {
            iListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeTelephonyServiceListener(ITelephonyServiceListener listener) {
        // Removing a listener that is not registered does nothing. The listener impl also calls
        // this when a remote process has died.
        int index = BinderListeners.indexOf(iListeners, listener);
        if (index >= 0) {
            iListeners.remove(index);
        }
    }

    /**
     * Returns a copy so that dispatch can iterate outside the lock while add and remove go on.
     */
    final synchronized ITelephonyServiceListener[] getListeners() {
        return iListeners.toArray(new ITelephonyServiceListener[iListeners.size()]);
    }

    /**
     * From here on most methods delegate directly with no try/catch, so any exception the service
     * throws propagates out of the call.
     */
    @Override
    public void answerCall(boolean pAnswerAsVideoCall, boolean pStartVideo) {
        service.answerCall(pAnswerAsVideoCall, pStartVideo);
    }

    @Override
    public void hangUpCallWithId(String pCallId) {
        service.hangUpCallWithId(pCallId);
    }

    @Override
    public boolean canMakeCall(String pNumber) {
        return service.canMakeCall(pNumber);
    }

    @Override
    public IMMTelSession getBackgroundCall() {
        MMtelSession call = service.getBackgroundCall();
        // Passing null to createIMMTelSession means a fresh IMMTelSessionBinder is built on every
        // call, even for the same call.
        return call == null ? null : createIMMTelSession(call, null);
    }

    @Override
    public IMMTelSession pullCall(String sessionId) {
        MMtelSession call = service.pullCall(sessionId);
        return call == null ? null : createIMMTelSession(call, null);
    }

    @Override
    public IMMTelSession getForegroundCall() {
        MMtelSession call = service.getForegroundCall();
        return call == null ? null : createIMMTelSession(call, null);
    }

    @Override
    public IMMTelSession getRingingCall() {
        MMtelSession call = service.getRingingCall();
        return call == null ? null : createIMMTelSession(call, null);
    }

    /**
     * Returns null for a null session. Otherwise it returns iSession unchanged when both session
     * ids are equal, and a new binder when they differ or iSession is null. For example, with
     * iSession id "a", session "a" returns iSession, while session "b" returns a new binder for
     * "b".
     */
    private IMMTelSessionBinder createIMMTelSession(MMtelSession session,
            IMMTelSessionBinder iSession) {
        if (session == null) {
            return null;
        }

        // Reuse session binder
        if (iSession == null || !iSession.getSessionId().equals(session.getSessionId())) {
            iSession = new IMMTelSessionBinder(session);
        }
        return iSession;
    }

    @Override
    public boolean holdVideoCallWithId(String pCallId) {
        return service.holdVideoCallWithId(pCallId);
    }

    @Override
    public boolean hasBackgroundCall() {
        return service.hasBackgroundCall();
    }

    @Override
    public boolean hasForegroundCall() {
        return service.hasForegroundCall();
    }

    @Override
    public boolean hasRingingCall() {
        return service.hasRingingCall();
    }

    @Override
    public IMMTelSession getSessionWithId(String pCallId) {
        MMtelSession call = service.getSessionWithId(pCallId);
        // Same wrapping as the other getters, so repeated lookups of one id yield distinct binder
        // objects.
        return call == null ? null : createIMMTelSession(call, null);
    }

    @Override
    public String[] getAllIds() {
        return service.getAllIds();
    }

    @Override
    public void rejectCall() {
        service.rejectCall();
    }

    @Override
    public boolean holdCallWithId(String pId) {
        return service.holdCallWithId(pId);
    }

    @Override
    public boolean unholdCallWithId(String pId) {
        return service.unholdCallWithId(pId);
    }

    @Override
    public int getCallState() {
        return service.getCallState();
    }

    @Override
    public boolean isCallOnHold(String pCallId) {
        return service.isCallOnHold(pCallId);
    }

    @Override
    public int getCallPrivacy() {
        return service.getCallPrivacy();
    }

    @Override
    public void setCallPrivacy(int pPrivacy) {
        service.setCallPrivacy(pPrivacy);
    }

    @Override
    public boolean acceptVideoOffer(String pCallId) {
        return service.acceptVideoOffer(pCallId);
    }

    @Override
    public boolean removeVideo(String pCallId) {
        return service.removeVideo(pCallId);
    }

    @Override
    public boolean isVideoOnHold(String pCallId, boolean pRemote) {
        return service.isVideoOnHold(pCallId, pRemote);
    }

    @Override
    public boolean unholdVideoCallWithId(String pCallId) {
        return service.unholdVideoCallWithId(pCallId);
    }

    @Override
    public void cancelOutgoingOffer(String pCallId) {
        service.cancelOutgoingOffer(pCallId);
    }

    @Override
    public void rejectVideoOffer(String pCallId) {
        service.rejectVideoOffer(pCallId);
    }

    @Override
    public boolean canUnholdCall(String pNumber) {
        return service.canUnholdCall(pNumber);
    }

    @Override
    public void setSpeakerMode(boolean pEnabled) {
        service.setSpeakerMode(pEnabled);
    }

    @Override
    public boolean canSetSpeakerMode() {
        return service.canSetSpeakerMode();
    }

    @Override
    public void answerAsRegularCall() {
        service.answerAsRegularCall();
    }

    @Override
    public boolean canMergeCall(String pCallId1, String pCallId2) {
        return service.canMergeCall(pCallId1, pCallId2);
    }

    @Override
    public IMMTelSession mergeCall(String pCallId1, String pCallId2) {
        try {
            // Merging follows the makeCall pattern: any Exception is logged and null is returned.
            MMtelSession session = service.mergeCall(pCallId1, pCallId2);
            if (session != null) {
                return new IMMTelSessionBinder(session);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean addToConferenceCall(String pCallId1, String pCallId2) {
        return service.addToConferenceCall(pCallId1, pCallId2);
    }

    @Override
    public String[] getParticipants(String pCallId) {
        return service.getParticipants(pCallId);
    }

    @Override
    public boolean isConferenceCall(String pCallId) {
        return service.isConferenceCall(pCallId);
    }

    @Override
    public ITasXdms getTasXdms() {
        // The service result is wrapped without a null check, and each call creates a new
        // ITasXdmsBinder.
        TasXdms iTasXdms = service.getTasXdms();
        return new ITasXdmsBinder(iTasXdms);
    }

    @Override
    public boolean forwardCall(String pCallId, String pTarget) {
        return service.forwardCall(pCallId, pTarget);
    }

    @Override
    public boolean addLineToCallGroup(String pLine, String pLabel) {
        return service.addLineToCallGroup(pLine, pLabel);
    }

    @Override
    public String[] getCallGroupLines() {
        return service.getCallGroupLines();
    }

    @Override
    public String[] getCallGroupLabels() {
        return service.getCallGroupLabels();
    }

    @Override
    public boolean removeLineFromCallGroup(String pLine) {
        return service.removeLineFromCallGroup(pLine);
    }

    @Override
    public String[] getCallGroupOngoingCalls() {
        return service.getCallGroupOngoingCalls();
    }

    @Override
    public IBroadworksSca getBroadworksSca() {
        // Like getTasXdms, this creates a new IBroadworksScaBinder on every call around whatever
        // the service returns.
        return new IBroadworksScaBinder(service.getBroadworksSca());
    }

    @Override
    public void rejectCallWithResponseCode(int pResponseCode) {
        // Maps to the service's rejectCall(int) overload, whereas rejectCall() above uses the
        // no-argument form.
        service.rejectCall(pResponseCode);
    }

    @Override
    public boolean isCallHandoverInProgress() {
        return service.isCallHandoverInProgress();
    }
}
