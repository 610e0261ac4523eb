package android.aidl.oblafen.mmtel;

import android.aidl.oblafen.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IMMTelSession
 * methods implemented by a subclass.
 */
public abstract class IMMTelSession$Stub extends Binder implements IMMTelSession {
    private static final String DESCRIPTOR = "android.aidl.oblafen.mmtel.IMMTelSession";
    static final int TRANSACTION_acceptVideoOffer = 1;
    static final int TRANSACTION_getSessionId = 2;
    static final int TRANSACTION_getActiveTimestamp = 3;
    static final int TRANSACTION_getRemoteURI = 4;
    static final int TRANSACTION_getLocalURI = 5;
    static final int TRANSACTION_getResponseStatusCode = 6;
    static final int TRANSACTION_getCallHealth = 7;
    static final int TRANSACTION_getState = 8;
    static final int TRANSACTION_getVideoMediaType = 9;
    static final int TRANSACTION_isIncoming = 10;
    static final int TRANSACTION_isSpeakerOn = 11;
    static final int TRANSACTION_isVideoActive = 12;
    static final int TRANSACTION_offerVideo = 13;
    static final int TRANSACTION_rejectVideoOffer = 14;
    static final int TRANSACTION_removeVideo = 15;
    static final int TRANSACTION_addListener = 16;
    static final int TRANSACTION_removeListener = 17;
    static final int TRANSACTION_setSpeaker = 18;
    static final int TRANSACTION_setVideoOut = 19;
    static final int TRANSACTION_isMuteEnabled = 20;
    static final int TRANSACTION_setMuteEnabled = 21;
    static final int TRANSACTION_getVideoCodec = 22;
    static final int TRANSACTION_startDTMF = 23;
    static final int TRANSACTION_endDTMF = 24;
    static final int TRANSACTION_getAudioMediaType = 25;
    static final int TRANSACTION_getRemoteDisplayName = 26;
    static final int TRANSACTION_getCallPrivacy = 27;
    static final int TRANSACTION_getOfferedCodecs = 28;
    static final int TRANSACTION_isRemoteOnHold = 29;
    static final int TRANSACTION_getAudioCodec = 30;
    static final int TRANSACTION_hasBeenActive = 31;
    static final int TRANSACTION_getDebugStats = 32;
    static final int TRANSACTION_getSubject = 33;
    static final int TRANSACTION_getDuration = 34;
    static final int TRANSACTION_getEndReason = 35;
    static final int TRANSACTION_getCallConnectionType = 36;
    static final int TRANSACTION_getCallStatistic = 37;
    static final int TRANSACTION_isCallForwarded = 38;
    static final int TRANSACTION_getCallForwardedByFromUri = 39;
    static final int TRANSACTION_setCallForwarded = 40;
    static final int TRANSACTION_setCallForwardedByFromUri = 41;

    public IMMTelSession$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IMMTelSession asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IMMTelSession)) ? new IMMTelSession$Stub$Proxy(iBinder) : (IMMTelSession) queryLocalInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_acceptVideoOffer: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                boolean _arg1 = data.readInt() != 0;
                boolean _arg2 = data.readInt() != 0;
                IOblafenException _result = acceptVideoOffer(_arg0, _arg1, _arg2);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getSessionId: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getSessionId();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getActiveTimestamp: {
                data.enforceInterface(DESCRIPTOR);
                long _result = getActiveTimestamp();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_getRemoteURI: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getRemoteURI();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getLocalURI: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getLocalURI();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getResponseStatusCode: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getResponseStatusCode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getCallHealth: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getCallHealth();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getState: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getVideoMediaType: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getVideoMediaType();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_isIncoming: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isIncoming();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isSpeakerOn: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isSpeakerOn();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isVideoActive: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isVideoActive();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_offerVideo: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                boolean _arg1 = data.readInt() != 0;
                IOblafenException _result = offerVideo(_arg0, _arg1);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_rejectVideoOffer: {
                data.enforceInterface(DESCRIPTOR);
                rejectVideoOffer();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeVideo: {
                data.enforceInterface(DESCRIPTOR);
                removeVideo();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addListener: {
                data.enforceInterface(DESCRIPTOR);
                IMMTelSessionListener _arg0 = IMMTelSessionListener$Stub.asInterface(data.readStrongBinder());
                addListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeListener: {
                data.enforceInterface(DESCRIPTOR);
                IMMTelSessionListener _arg0 = IMMTelSessionListener$Stub.asInterface(data.readStrongBinder());
                removeListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setSpeaker: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                setSpeaker(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setVideoOut: {
                data.enforceInterface(DESCRIPTOR);
                setVideoOut();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isMuteEnabled: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isMuteEnabled();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_setMuteEnabled: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                setMuteEnabled(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getVideoCodec: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                String _result = getVideoCodec(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_startDTMF: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                IOblafenException _result = startDTMF(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_endDTMF: {
                data.enforceInterface(DESCRIPTOR);
                IOblafenException _result = endDTMF();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getAudioMediaType: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getAudioMediaType();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getRemoteDisplayName: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getRemoteDisplayName();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getCallPrivacy: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getCallPrivacy();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getOfferedCodecs: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                String _arg1 = data.readString();
                String[] _result = getOfferedCodecs(_arg0, _arg1);
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_isRemoteOnHold: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isRemoteOnHold();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getAudioCodec: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                String _result = getAudioCodec(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_hasBeenActive: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = hasBeenActive();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getDebugStats: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getDebugStats();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getSubject: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getSubject();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getDuration: {
                data.enforceInterface(DESCRIPTOR);
                long _result = getDuration();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_getEndReason: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getEndReason();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getCallConnectionType: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getCallConnectionType();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getCallStatistic: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _result = getCallStatistic(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_isCallForwarded: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isCallForwarded();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getCallForwardedByFromUri: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getCallForwardedByFromUri();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_setCallForwarded: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                setCallForwarded(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setCallForwardedByFromUri: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                setCallForwardedByFromUri(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
