package android.aidl.oblafen.chat;

import android.aidl.oblafen.im.IIMSession;
import android.aidl.oblafen.im.IIMSession$Stub;
import android.aidl.oblafen.im.IInstantMessageListener;
import android.aidl.oblafen.im.IInstantMessageListener$Stub;
import android.aidl.oblafen.im.IIsComposingListener;
import android.aidl.oblafen.im.IIsComposingListener$Stub;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IRcsMessagingService
 * methods implemented by a subclass.
 */
public abstract class IRcsMessagingService$Stub extends Binder implements IRcsMessagingService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IRcsMessagingService";
    static final int TRANSACTION_sendMessage = 1;
    static final int TRANSACTION_endChat = 2;
    static final int TRANSACTION_notifyIsComposing = 3;
    static final int TRANSACTION_isComposing = 4;
    static final int TRANSACTION_isBlockedUri = 5;
    static final int TRANSACTION_addBlockedUri = 6;
    static final int TRANSACTION_removeBlockedUri = 7;
    static final int TRANSACTION_getBlockedList = 8;
    static final int TRANSACTION_extendToConference = 9;
    static final int TRANSACTION_addInstantMessageListener = 10;
    static final int TRANSACTION_removeInstantMessageListener = 11;
    static final int TRANSACTION_markMessageAsDisplayed = 12;
    static final int TRANSACTION_markMessageAsDelivered = 13;
    static final int TRANSACTION_chatOpened = 14;
    static final int TRANSACTION_addIsComposingListener = 15;
    static final int TRANSACTION_removeIsComposingListener = 16;

    public IRcsMessagingService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IRcsMessagingService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IRcsMessagingService)) ? new IRcsMessagingService$Stub$Proxy(iBinder) : (IRcsMessagingService) queryLocalInterface;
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
            case TRANSACTION_sendMessage: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _result = sendMessage(_arg0, _arg1);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_endChat: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                endChat(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyIsComposing: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _arg1 = data.readInt() != 0;
                notifyIsComposing(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isComposing: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _result = isComposing(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isBlockedUri: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _result = isBlockedUri(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_addBlockedUri: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                addBlockedUri(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeBlockedUri: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                removeBlockedUri(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getBlockedList: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getBlockedList();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_extendToConference: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String[] _arg1 = data.createStringArray();
                String _arg2 = data.readString();
                IIMSession _result = extendToConference(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_addInstantMessageListener: {
                data.enforceInterface(DESCRIPTOR);
                IInstantMessageListener _arg0 = IInstantMessageListener$Stub.asInterface(data.readStrongBinder());
                addInstantMessageListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeInstantMessageListener: {
                data.enforceInterface(DESCRIPTOR);
                IInstantMessageListener _arg0 = IInstantMessageListener$Stub.asInterface(data.readStrongBinder());
                removeInstantMessageListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_markMessageAsDisplayed: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                int _result = markMessageAsDisplayed(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_markMessageAsDelivered: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                int _result = markMessageAsDelivered(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_chatOpened: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                chatOpened(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addIsComposingListener: {
                data.enforceInterface(DESCRIPTOR);
                IIsComposingListener _arg0 = IIsComposingListener$Stub.asInterface(data.readStrongBinder());
                addIsComposingListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeIsComposingListener: {
                data.enforceInterface(DESCRIPTOR);
                IIsComposingListener _arg0 = IIsComposingListener$Stub.asInterface(data.readStrongBinder());
                removeIsComposingListener(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
