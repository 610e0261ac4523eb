package android.aidl.oblafen.callplus;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IEnrichedCallPlusServiceListener
 * methods implemented by a subclass.
 */
public abstract class IEnrichedCallPlusServiceListener$Stub extends Binder implements IEnrichedCallPlusServiceListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener";
    static final int TRANSACTION_onCallInfoReceived = 1;
    static final int TRANSACTION_onTextNoteReceived = 2;
    static final int TRANSACTION_onVoiceNoteReceived = 3;
    static final int TRANSACTION_onLiveCommandReceived = 4;
    static final int TRANSACTION_onMediaFileProgress = 5;
    static final int TRANSACTION_onLiveMediaFileIncoming = 6;
    static final int TRANSACTION_onMediaFileStateChanged = 7;
    static final int TRANSACTION_onCallComposerSessionChanged = 8;
    static final int TRANSACTION_onEnrichedCallResponse = 9;

    public IEnrichedCallPlusServiceListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IEnrichedCallPlusServiceListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IEnrichedCallPlusServiceListener)) ? new IEnrichedCallPlusServiceListener$Stub$Proxy(iBinder) : (IEnrichedCallPlusServiceListener) queryLocalInterface;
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
            case TRANSACTION_onCallInfoReceived: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                Bundle _arg1 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                onCallInfoReceived(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onTextNoteReceived: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                onTextNoteReceived(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onVoiceNoteReceived: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                onVoiceNoteReceived(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onLiveCommandReceived: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                onLiveCommandReceived(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onMediaFileProgress: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                onMediaFileProgress(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onLiveMediaFileIncoming: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                onLiveMediaFileIncoming(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onMediaFileStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                int _arg2 = data.readInt();
                int _arg3 = data.readInt();
                onMediaFileStateChanged(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCallComposerSessionChanged: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                onCallComposerSessionChanged(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onEnrichedCallResponse: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                onEnrichedCallResponse(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
