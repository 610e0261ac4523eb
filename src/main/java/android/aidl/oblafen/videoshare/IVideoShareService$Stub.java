package android.aidl.oblafen.videoshare;

import android.aidl.oblafen.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IVideoShareService
 * methods implemented by a subclass.
 */
public abstract class IVideoShareService$Stub extends Binder implements IVideoShareService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.videoshare.IVideoShareService";
    static final int TRANSACTION_addVideoShareListener = 1;
    static final int TRANSACTION_acceptIncoming = 2;
    static final int TRANSACTION_rejectIncoming = 3;
    static final int TRANSACTION_setVideoOut = 4;
    static final int TRANSACTION_getIncomingState = 5;
    static final int TRANSACTION_getOutgoingState = 6;
    static final int TRANSACTION_getRemoteUri = 7;
    static final int TRANSACTION_startOutgoing = 8;
    static final int TRANSACTION_getCallHealth = 9;
    static final int TRANSACTION_getVideoCodec = 10;
    static final int TRANSACTION_endCall = 11;
    static final int TRANSACTION_stopOutgoing = 12;
    static final int TRANSACTION_getEndReason = 13;
    static final int TRANSACTION_startLocalRecording = 14;
    static final int TRANSACTION_stopLocalRecording = 15;
    static final int TRANSACTION_isLocalRecording = 16;
    static final int TRANSACTION_isRemoteRecording = 17;
    static final int TRANSACTION_stopRemoteRecording = 18;

    public IVideoShareService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IVideoShareService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IVideoShareService)) ? new IVideoShareService$Stub$Proxy(iBinder) : (IVideoShareService) queryLocalInterface;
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
            case TRANSACTION_addVideoShareListener: {
                data.enforceInterface(DESCRIPTOR);
                IVideoShareServiceListener _arg0 = IVideoShareServiceListener$Stub.asInterface(data.readStrongBinder());
                addVideoShareListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_acceptIncoming: {
                data.enforceInterface(DESCRIPTOR);
                IOblafenException _result = acceptIncoming();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_rejectIncoming: {
                data.enforceInterface(DESCRIPTOR);
                rejectIncoming();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setVideoOut: {
                data.enforceInterface(DESCRIPTOR);
                setVideoOut();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getIncomingState: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getIncomingState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getOutgoingState: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getOutgoingState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getRemoteUri: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getRemoteUri();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_startOutgoing: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                IOblafenException _result = startOutgoing(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getCallHealth: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getCallHealth();
                reply.writeNoException();
                reply.writeInt(_result);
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
            case TRANSACTION_endCall: {
                data.enforceInterface(DESCRIPTOR);
                endCall();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopOutgoing: {
                data.enforceInterface(DESCRIPTOR);
                stopOutgoing();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getEndReason: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                int _result = getEndReason(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_startLocalRecording: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _result = startLocalRecording(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_stopLocalRecording: {
                data.enforceInterface(DESCRIPTOR);
                stopLocalRecording();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isLocalRecording: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isLocalRecording();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isRemoteRecording: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isRemoteRecording();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_stopRemoteRecording: {
                data.enforceInterface(DESCRIPTOR);
                stopRemoteRecording();
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
