/*
 * Service side of the same Binder interface: a concrete subclass supplies the telephony methods,
 * and onTransact decodes each incoming Parcel by transaction code, calls the matching method and
 * writes its result back. asInterface is the entry point for clients. It returns the local object
 * when the binder was registered in the same process, and otherwise wraps the binder in
 * ITelephonyService$Stub$Proxy. Each case checks the interface token first, then reads arguments
 * in the exact order the proxy wrote them, then writes an exception header followed by the return
 * value.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.ITasXdms;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract because it implements none of the service methods itself; a subclass provides them, and
 * onTransact dispatches to those overrides.
 */
public abstract class ITelephonyService$Stub extends Binder implements ITelephonyService {
    /**
     * The interface name that both sides must agree on. The methods below repeat the literal
     * instead of reading this field, so every copy must change together.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.ITelephonyService";
    /**
     * One code per method, running from 1 (IBinder.FIRST_CALL_TRANSACTION) to 50 without gaps. The
     * switch and the proxy use the same numbers as literals, so renumbering in one place alone
     * routes calls to the wrong method.
     */
    static final int TRANSACTION_acceptVideoOffer = 30;
    static final int TRANSACTION_addLineToCallGroup = 43;
    static final int TRANSACTION_addTelephonyServiceListener = 26;
    static final int TRANSACTION_addToConferenceCall = 38;
    static final int TRANSACTION_answerAsRegularCall = 14;
    static final int TRANSACTION_answerCall = 16;
    static final int TRANSACTION_canMakeCall = 10;
    static final int TRANSACTION_canMergeCall = 36;
    static final int TRANSACTION_canSetSpeakerMode = 35;
    static final int TRANSACTION_canUnholdCall = 11;
    static final int TRANSACTION_cancelOutgoingOffer = 32;
    static final int TRANSACTION_forwardCall = 42;
    static final int TRANSACTION_getAllIds = 6;
    static final int TRANSACTION_getBackgroundCall = 3;
    static final int TRANSACTION_getBroadworksSca = 49;
    static final int TRANSACTION_getCallGroupLabels = 46;
    static final int TRANSACTION_getCallGroupLines = 45;
    static final int TRANSACTION_getCallGroupOngoingCalls = 47;
    static final int TRANSACTION_getCallPrivacy = 28;
    static final int TRANSACTION_getCallState = 1;
    static final int TRANSACTION_getForegroundCall = 2;
    static final int TRANSACTION_getParticipants = 39;
    static final int TRANSACTION_getRingingCall = 4;
    static final int TRANSACTION_getSessionWithId = 5;
    static final int TRANSACTION_getTasXdms = 41;
    static final int TRANSACTION_hangUpCallWithId = 19;
    static final int TRANSACTION_hasBackgroundCall = 7;
    static final int TRANSACTION_hasForegroundCall = 9;
    static final int TRANSACTION_hasRingingCall = 8;
    static final int TRANSACTION_holdCallWithId = 20;
    static final int TRANSACTION_holdVideoCallWithId = 22;
    static final int TRANSACTION_isCallHandoverInProgress = 50;
    static final int TRANSACTION_isCallOnHold = 25;
    static final int TRANSACTION_isConferenceCall = 40;
    static final int TRANSACTION_isVideoOnHold = 24;
    static final int TRANSACTION_makeCall = 12;
    static final int TRANSACTION_makeCallWithProps = 13;
    static final int TRANSACTION_makeVideoCall = 15;
    static final int TRANSACTION_mergeCall = 37;
    static final int TRANSACTION_pullCall = 48;
    static final int TRANSACTION_rejectCall = 17;
    static final int TRANSACTION_rejectCallWithResponseCode = 18;
    static final int TRANSACTION_rejectVideoOffer = 33;
    static final int TRANSACTION_removeLineFromCallGroup = 44;
    static final int TRANSACTION_removeTelephonyServiceListener = 27;
    static final int TRANSACTION_removeVideo = 31;
    static final int TRANSACTION_setCallPrivacy = 29;
    static final int TRANSACTION_setSpeakerMode = 34;
    static final int TRANSACTION_unholdCallWithId = 21;
    static final int TRANSACTION_unholdVideoCallWithId = 23;

    /**
     * Registers this object under the descriptor, so queryLocalInterface in the same process finds
     * it and asInterface can skip the proxy.
     */
    public ITelephonyService$Stub() {
        attachInterface(this, "android.aidl.oblafen.telephony.ITelephonyService");
    }

    /**
     * A null binder gives null. A binder registered locally under this descriptor is returned as
     * itself, so calls become plain Java calls. Anything else is wrapped in a new Proxy, so every
     * call becomes a transact.
     */
    public static ITelephonyService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("android.aidl.oblafen.telephony.ITelephonyService");
        // The instanceof test sends a local interface that is registered under this name but has
        // another type down the proxy path instead of casting it.
        if (iin == null || !(iin instanceof ITelephonyService)) {
            return new ITelephonyService$Stub$Proxy(obj);
        }
        return (ITelephonyService) iin;
    }

    /**
     * The stub is itself the Binder, so handing it to another process hands out this object.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Runs for each incoming call from a proxy; returning true marks the code as handled.
     * Exceptions from a service method are not caught here and propagate to Binder's own
     * transaction handling.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // enforceInterface reads the token the proxy wrote and throws if the descriptor
                // differs, before any argument is read; every case repeats this step first.
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                int callState = getCallState();
                // The header must precede the result, because the proxy's readException consumes
                // it before reading the value.
                reply.writeNoException();
                reply.writeInt(callState);
                return true;
            case 2:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                IMMTelSession foregroundCall = getForegroundCall();
                reply.writeNoException();
                // A null binder is written when the service has no session, so a missing session
                // does not fail here.
                reply.writeStrongBinder(foregroundCall != null ? foregroundCall.asBinder() : null);
                return true;
            case 3:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                IMMTelSession backgroundCall = getBackgroundCall();
                reply.writeNoException();
                reply.writeStrongBinder(backgroundCall != null ? backgroundCall.asBinder() : null);
                return true;
            case 4:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                IMMTelSession ringingCall = getRingingCall();
                reply.writeNoException();
                reply.writeStrongBinder(ringingCall != null ? ringingCall.asBinder() : null);
                return true;
            case 5:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // This single readString mirrors the single writeString in the proxy.
                IMMTelSession sessionWithId = getSessionWithId(data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(sessionWithId != null ? sessionWithId.asBinder() : null);
                return true;
            case 6:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                String[] allIds = getAllIds();
                reply.writeNoException();
                // writeStringArray writes a length prefix, -1 for null, so a null array reaches
                // the client as null.
                reply.writeStringArray(allIds);
                return true;
            case 7:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean hasBackgroundCall = hasBackgroundCall();
                reply.writeNoException();
                // Booleans go out as 1 or 0, and the proxy accepts any non-zero int as true.
                reply.writeInt(hasBackgroundCall ? 1 : 0);
                return true;
            case 8:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean hasRingingCall = hasRingingCall();
                reply.writeNoException();
                reply.writeInt(hasRingingCall ? 1 : 0);
                return true;
            case 9:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean hasForegroundCall = hasForegroundCall();
                reply.writeNoException();
                reply.writeInt(hasForegroundCall ? 1 : 0);
                return true;
            case 10:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean canMakeCall = canMakeCall(data.readString());
                reply.writeNoException();
                reply.writeInt(canMakeCall ? 1 : 0);
                return true;
            case 11:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean canUnholdCall = canUnholdCall(data.readString());
                reply.writeNoException();
                reply.writeInt(canUnholdCall ? 1 : 0);
                return true;
            case 12:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Java evaluates arguments left to right, so the four reads happen in the proxy's
                // write order: two strings, the loudspeaker int, then the technology string.
                IMMTelSession callSession = makeCall(data.readString(), data.readString(), data.readInt() != 0, data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(callSession != null ? callSession.asBinder() : null);
                return true;
            case 13:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Same as case 12, plus createStringArray for the properties, read last because
                // the proxy writes them last.
                IMMTelSession propsCallSession = makeCallWithProps(data.readString(), data.readString(), data.readInt() != 0, data.readString(), data.createStringArray());
                reply.writeNoException();
                reply.writeStrongBinder(propsCallSession != null ? propsCallSession.asBinder() : null);
                return true;
            case 14:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Void methods reply with only the header, which still gives the proxy's
                // readException something to consume.
                answerAsRegularCall();
                reply.writeNoException();
                return true;
            case 15:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                IMMTelSession videoCallSession = makeVideoCall(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(videoCallSession != null ? videoCallSession.asBinder() : null);
                return true;
            case 16:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Two int reads, asVideo first and then withReceivedVideo; for example, 1 then 0
                // becomes answerCall(true, false).
                answerCall(data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 17:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                rejectCall();
                reply.writeNoException();
                return true;
            case 18:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The response code is passed through as read, with no range check.
                rejectCallWithResponseCode(data.readInt());
                reply.writeNoException();
                return true;
            case 19:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                hangUpCallWithId(data.readString());
                reply.writeNoException();
                return true;
            case 20:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean holdCallWithId = holdCallWithId(data.readString());
                reply.writeNoException();
                reply.writeInt(holdCallWithId ? 1 : 0);
                return true;
            case 21:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean unholdCallWithId = unholdCallWithId(data.readString());
                reply.writeNoException();
                reply.writeInt(unholdCallWithId ? 1 : 0);
                return true;
            case 22:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean holdVideoCallWithId = holdVideoCallWithId(data.readString());
                reply.writeNoException();
                reply.writeInt(holdVideoCallWithId ? 1 : 0);
                return true;
            case 23:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean unholdVideoCallWithId = unholdVideoCallWithId(data.readString());
                reply.writeNoException();
                reply.writeInt(unholdVideoCallWithId ? 1 : 0);
                return true;
            case 24:
                // Case 24 reads into named locals rather than inline, but the order is still a
                // string and then an int, matching isVideoOnHold in the proxy.
                String _arg0;
                boolean _arg1;
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                _arg0 = data.readString();
                if (data.readInt() != 0) {
                    _arg1 = true;
                } else {
                    _arg1 = false;
                }
                boolean videoOnHold = isVideoOnHold(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(videoOnHold ? 1 : 0);
                return true;
            case 25:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean callOnHold = isCallOnHold(data.readString());
                reply.writeNoException();
                reply.writeInt(callOnHold ? 1 : 0);
                return true;
            case 26:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The listener's binder is turned back into an interface through
                // ITelephonyServiceListener$Stub.asInterface, and that object is what the service
                // receives.
                addTelephonyServiceListener(ITelephonyServiceListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 27:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Removal decodes the binder exactly as case 26 does.
                removeTelephonyServiceListener(ITelephonyServiceListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 28:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                int callPrivacy = getCallPrivacy();
                reply.writeNoException();
                reply.writeInt(callPrivacy);
                return true;
            case 29:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The privacy mode arrives as a raw int and is handed on unchanged.
                setCallPrivacy(data.readInt());
                reply.writeNoException();
                return true;
            case 30:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean acceptVideoOffer = acceptVideoOffer(data.readString());
                reply.writeNoException();
                reply.writeInt(acceptVideoOffer ? 1 : 0);
                return true;
            case 31:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean removeVideo = removeVideo(data.readString());
                reply.writeNoException();
                reply.writeInt(removeVideo ? 1 : 0);
                return true;
            case 32:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                cancelOutgoingOffer(data.readString());
                reply.writeNoException();
                return true;
            case 33:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                rejectVideoOffer(data.readString());
                reply.writeNoException();
                return true;
            case 34:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Any non-zero int passes true to setSpeakerMode.
                setSpeakerMode(data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 35:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean canSetSpeakerMode = canSetSpeakerMode();
                reply.writeNoException();
                reply.writeInt(canSetSpeakerMode ? 1 : 0);
                return true;
            case 36:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // callId is read before otherCallId, matching the proxy's write order.
                boolean canMergeCall = canMergeCall(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(canMergeCall ? 1 : 0);
                return true;
            case 37:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // holdCallId is read first and toMergeCallId second; the merged session goes back
                // as a binder, or null.
                IMMTelSession mergedSession = mergeCall(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(mergedSession != null ? mergedSession.asBinder() : null);
                return true;
            case 38:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean addToConferenceCall = addToConferenceCall(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(addToConferenceCall ? 1 : 0);
                return true;
            case 39:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                String[] participants = getParticipants(data.readString());
                reply.writeNoException();
                reply.writeStringArray(participants);
                return true;
            case 40:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean conferenceCall = isConferenceCall(data.readString());
                reply.writeNoException();
                reply.writeInt(conferenceCall ? 1 : 0);
                return true;
            case 41:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The service's object goes back as a binder, or null when there is none.
                ITasXdms tasXdms = getTasXdms();
                reply.writeNoException();
                reply.writeStrongBinder(tasXdms != null ? tasXdms.asBinder() : null);
                return true;
            case 42:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean forwardCall = forwardCall(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(forwardCall ? 1 : 0);
                return true;
            case 43:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // The two strings are passed on positionally; this method does not interpret them.
                boolean addLineToCallGroup = addLineToCallGroup(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(addLineToCallGroup ? 1 : 0);
                return true;
            case 44:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean removeLineFromCallGroup = removeLineFromCallGroup(data.readString());
                reply.writeNoException();
                reply.writeInt(removeLineFromCallGroup ? 1 : 0);
                return true;
            case 45:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                String[] callGroupLines = getCallGroupLines();
                reply.writeNoException();
                reply.writeStringArray(callGroupLines);
                return true;
            case 46:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                String[] callGroupLabels = getCallGroupLabels();
                reply.writeNoException();
                reply.writeStringArray(callGroupLabels);
                return true;
            case 47:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                String[] callGroupOngoingCalls = getCallGroupOngoingCalls();
                reply.writeNoException();
                reply.writeStringArray(callGroupOngoingCalls);
                return true;
            case 48:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                IMMTelSession pulledSession = pullCall(data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(pulledSession != null ? pulledSession.asBinder() : null);
                return true;
            case 49:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                // Returned as a binder in the same way as the other object getters, with null
                // standing for no object.
                IBroadworksSca broadworksSca = getBroadworksSca();
                reply.writeNoException();
                reply.writeStrongBinder(broadworksSca != null ? broadworksSca.asBinder() : null);
                return true;
            case 50:
                data.enforceInterface("android.aidl.oblafen.telephony.ITelephonyService");
                boolean callHandoverInProgress = isCallHandoverInProgress();
                reply.writeNoException();
                reply.writeInt(callHandoverInProgress ? 1 : 0);
                return true;
            // The system's descriptor query needs no token check and is answered with the
            // descriptor alone.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("android.aidl.oblafen.telephony.ITelephonyService");
                return true;
            default:
                // Codes outside 1 to 50 go to Binder.onTransact, which handles the remaining
                // system codes and reports anything else as not handled.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
