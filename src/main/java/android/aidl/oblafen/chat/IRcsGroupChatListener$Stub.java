package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IRcsGroupChatListener
 * methods implemented by a subclass.
 */
public abstract class IRcsGroupChatListener$Stub extends Binder implements IRcsGroupChatListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IRcsGroupChatListener";
    static final int TRANSACTION_onNewGroupChat = 1;
    static final int TRANSACTION_onGroupMessage = 2;
    static final int TRANSACTION_onParticipantChange = 3;
    static final int TRANSACTION_onConnectivityChange = 4;
    static final int TRANSACTION_onComposing = 5;
    static final int TRANSACTION_onChatMessageFailed = 6;
    static final int TRANSACTION_onChatMessageSucceeded = 7;

    public IRcsGroupChatListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IRcsGroupChatListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IRcsGroupChatListener)) ? new IRcsGroupChatListener$Stub$Proxy(iBinder) : (IRcsGroupChatListener) queryLocalInterface;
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
            case TRANSACTION_onNewGroupChat: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String[] _arg2 = data.createStringArray();
                int _arg3 = data.readInt();
                onNewGroupChat(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onGroupMessage: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                String _arg4 = data.readString();
                int _arg5 = data.readInt();
                onGroupMessage(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onParticipantChange: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                int _arg2 = data.readInt();
                int _arg3 = data.readInt();
                onParticipantChange(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onConnectivityChange: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                onConnectivityChange(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onComposing: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String[] _arg1 = data.createStringArray();
                onComposing(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onChatMessageFailed: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                int _arg2 = data.readInt();
                onChatMessageFailed(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onChatMessageSucceeded: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                onChatMessageSucceeded(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
