package android.aidl.oblafen.callplus;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IEnrichedCallPlusService
 * methods implemented by a subclass.
 */
public abstract class IEnrichedCallPlusService$Stub extends Binder implements IEnrichedCallPlusService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.callplus.IEnrichedCallPlusService";
    static final int TRANSACTION_addListener = 1;
    static final int TRANSACTION_removeListener = 2;
    static final int TRANSACTION_sendCallInfo = 3;
    static final int TRANSACTION_sendVoiceNote = 4;
    static final int TRANSACTION_sendTextNote = 5;
    static final int TRANSACTION_sendLiveMedia = 6;
    static final int TRANSACTION_sendLiveCommand = 7;
    static final int TRANSACTION_handleIncomingLiveMedia = 8;
    static final int TRANSACTION_openCallComposer = 9;
    static final int TRANSACTION_closeCallComposer = 10;

    public IEnrichedCallPlusService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IEnrichedCallPlusService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IEnrichedCallPlusService)) ? new IEnrichedCallPlusService$Stub$Proxy(iBinder) : (IEnrichedCallPlusService) queryLocalInterface;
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
            case TRANSACTION_addListener: {
                data.enforceInterface(DESCRIPTOR);
                IEnrichedCallPlusServiceListener _arg0 = IEnrichedCallPlusServiceListener$Stub.asInterface(data.readStrongBinder());
                addListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeListener: {
                data.enforceInterface(DESCRIPTOR);
                IEnrichedCallPlusServiceListener _arg0 = IEnrichedCallPlusServiceListener$Stub.asInterface(data.readStrongBinder());
                removeListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendCallInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                Bundle _arg1 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                sendCallInfo(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendVoiceNote: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _result = sendVoiceNote(_arg0, _arg1);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_sendTextNote: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _result = sendTextNote(_arg0, _arg1);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_sendLiveMedia: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _result = sendLiveMedia(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_sendLiveCommand: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _result = sendLiveCommand(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_handleIncomingLiveMedia: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _arg1 = data.readInt() != 0;
                handleIncomingLiveMedia(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_openCallComposer: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                openCallComposer(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_closeCallComposer: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                closeCallComposer(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
