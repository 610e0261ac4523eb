package android.aidl.oblafen.chat;

import android.aidl.oblafen.IOblafenResult;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IRcsGroupChatService
 * methods implemented by a subclass.
 */
public abstract class IRcsGroupChatService$Stub extends Binder implements IRcsGroupChatService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IRcsGroupChatService";
    static final int TRANSACTION_addGroupChatListener = 1;
    static final int TRANSACTION_removeGroupChatListener = 2;
    static final int TRANSACTION_createGroupChat = 3;
    static final int TRANSACTION_setDisplayName = 4;
    static final int TRANSACTION_sendMessage = 5;
    static final int TRANSACTION_addParticipants = 6;
    static final int TRANSACTION_acceptGroupChat = 7;
    static final int TRANSACTION_rejectGroupChat = 8;
    static final int TRANSACTION_leaveGroupChat = 9;
    static final int TRANSACTION_sendComposingNotification = 10;
    static final int TRANSACTION_getGroupChatInfo = 11;
    static final int TRANSACTION_getAllGroupChats = 12;
    static final int TRANSACTION_getComposingNotifications = 13;
    static final int TRANSACTION_markMessageAsDisplayed = 14;
    static final int TRANSACTION_markMessageAsDelivered = 15;
    static final int TRANSACTION_leaveAllGroupChat = 16;

    public IRcsGroupChatService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IRcsGroupChatService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IRcsGroupChatService)) ? new IRcsGroupChatService$Stub$Proxy(iBinder) : (IRcsGroupChatService) queryLocalInterface;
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
            case TRANSACTION_addGroupChatListener: {
                data.enforceInterface(DESCRIPTOR);
                IRcsGroupChatListener _arg0 = IRcsGroupChatListener$Stub.asInterface(data.readStrongBinder());
                addGroupChatListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeGroupChatListener: {
                data.enforceInterface(DESCRIPTOR);
                IRcsGroupChatListener _arg0 = IRcsGroupChatListener$Stub.asInterface(data.readStrongBinder());
                removeGroupChatListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_createGroupChat: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _result = createGroupChat(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_setDisplayName: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                setDisplayName(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendMessage: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                IOblafenResult _result = sendMessage(_arg0, _arg1, _arg2);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_addParticipants: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String[] _arg1 = data.createStringArray();
                addParticipants(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_acceptGroupChat: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                acceptGroupChat(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_rejectGroupChat: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                rejectGroupChat(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_leaveGroupChat: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                leaveGroupChat(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendComposingNotification: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _arg1 = data.readInt() != 0;
                sendComposingNotification(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getGroupChatInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                RcsGroupChatInfo _result = getGroupChatInfo(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getAllGroupChats: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getAllGroupChats();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getComposingNotifications: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                Uri[] _result = getComposingNotifications(_arg0);
                reply.writeNoException();
                reply.writeTypedArray(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case TRANSACTION_markMessageAsDisplayed: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                int _result = markMessageAsDisplayed(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_markMessageAsDelivered: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                int _result = markMessageAsDelivered(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_leaveAllGroupChat: {
                data.enforceInterface(DESCRIPTOR);
                leaveAllGroupChat();
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
