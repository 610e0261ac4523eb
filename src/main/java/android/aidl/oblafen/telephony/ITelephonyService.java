/*
 * Contract shared by both sides of the Binder call. ITelephonyService$Stub implements it for the
 * service, and ITelephonyService$Stub$Proxy implements it for remote callers, so code holding this
 * type works the same whether the service is local or remote. Every method declares
 * RemoteException because a remote call can fail in transport or rethrow an exception reported by
 * the service.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.ITasXdms;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Extending IInterface adds asBinder, which the Stub answers with itself and the Proxy with the
 * remote binder.
 */
public interface ITelephonyService extends IInterface {
    boolean acceptVideoOffer(String callId) throws RemoteException;

    /**
     * Only the order of the two strings crosses the call, so implementations receive them by
     * position whatever the parameters are named here or in the proxy.
     */
    boolean addLineToCallGroup(String lineId, String groupId) throws RemoteException;

    /**
     * The listener is sent as its binder, which lets the service call back into the registering
     * process.
     */
    void addTelephonyServiceListener(ITelephonyServiceListener iTelephonyServiceListener) throws RemoteException;

    boolean addToConferenceCall(String callId, String otherCallId) throws RemoteException;

    void answerAsRegularCall() throws RemoteException;

    void answerCall(boolean asVideo, boolean withReceivedVideo) throws RemoteException;

    boolean canMakeCall(String dialledNumber) throws RemoteException;

    boolean canMergeCall(String callId, String otherCallId) throws RemoteException;

    boolean canSetSpeakerMode() throws RemoteException;

    boolean canUnholdCall(String callId) throws RemoteException;

    void cancelOutgoingOffer(String callId) throws RemoteException;

    boolean forwardCall(String callId, String number) throws RemoteException;

    String[] getAllIds() throws RemoteException;

    IMMTelSession getBackgroundCall() throws RemoteException;

    IBroadworksSca getBroadworksSca() throws RemoteException;

    String[] getCallGroupLabels() throws RemoteException;

    String[] getCallGroupLines() throws RemoteException;

    String[] getCallGroupOngoingCalls() throws RemoteException;

    int getCallPrivacy() throws RemoteException;

    int getCallState() throws RemoteException;

    IMMTelSession getForegroundCall() throws RemoteException;

    String[] getParticipants(String callId) throws RemoteException;

    IMMTelSession getRingingCall() throws RemoteException;

    IMMTelSession getSessionWithId(String callId) throws RemoteException;

    ITasXdms getTasXdms() throws RemoteException;

    void hangUpCallWithId(String callId) throws RemoteException;

    boolean hasBackgroundCall() throws RemoteException;

    boolean hasForegroundCall() throws RemoteException;

    boolean hasRingingCall() throws RemoteException;

    boolean holdCallWithId(String callId) throws RemoteException;

    boolean holdVideoCallWithId(String callId) throws RemoteException;

    boolean isCallHandoverInProgress() throws RemoteException;

    boolean isCallOnHold(String callId) throws RemoteException;

    boolean isConferenceCall(String callId) throws RemoteException;

    /**
     * withReceivedVideo travels as an int written after callId.
     */
    boolean isVideoOnHold(String callId, boolean withReceivedVideo) throws RemoteException;

    /**
     * The argument order is part of the wire format: the proxy writes these four values, and the
     * stub reads them, in exactly this order.
     */
    IMMTelSession makeCall(String dialledNumber, String localNumber, boolean isLoudspeaker, String rcsActiveTech) throws RemoteException;

    /**
     * properties is sent last, after the four makeCall values, and may arrive as null.
     */
    IMMTelSession makeCallWithProps(String dialledNumber, String localNumber, boolean isLoudspeaker, String rcsActiveTech, String[] properties) throws RemoteException;

    IMMTelSession makeVideoCall(String dialledNumber, String localNumber) throws RemoteException;

    IMMTelSession mergeCall(String holdCallId, String toMergeCallId) throws RemoteException;

    IMMTelSession pullCall(String callguid) throws RemoteException;

    void rejectCall() throws RemoteException;

    void rejectCallWithResponseCode(int responseCode) throws RemoteException;

    void rejectVideoOffer(String callId) throws RemoteException;

    boolean removeLineFromCallGroup(String lineId) throws RemoteException;

    void removeTelephonyServiceListener(ITelephonyServiceListener iTelephonyServiceListener) throws RemoteException;

    boolean removeVideo(String callId) throws RemoteException;

    void setCallPrivacy(int privacy) throws RemoteException;

    void setSpeakerMode(boolean state) throws RemoteException;

    boolean unholdCallWithId(String callId) throws RemoteException;

    boolean unholdVideoCallWithId(String callId) throws RemoteException;
}
