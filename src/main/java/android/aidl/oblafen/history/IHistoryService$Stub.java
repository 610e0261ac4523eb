package android.aidl.oblafen.history;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.history.HistoryEntry;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IHistoryService
 * methods implemented by a subclass.
 */
public abstract class IHistoryService$Stub extends Binder implements IHistoryService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.history.IHistoryService";
    static final int TRANSACTION_setListener = 1;
    static final int TRANSACTION_deleteHistory = 2;
    static final int TRANSACTION_getAllHistoryWithType = 3;
    static final int TRANSACTION_getAllHistory = 4;
    static final int TRANSACTION_getAllHistoryForRemote = 5;
    static final int TRANSACTION_getCallHistory = 6;
    static final int TRANSACTION_getHistoryPreview = 7;
    static final int TRANSACTION_getHistoryEntry = 8;
    static final int TRANSACTION_getMissedCallCount = 9;
    static final int TRANSACTION_getRecentConversations = 10;
    static final int TRANSACTION_getAllGroupHistory = 11;
    static final int TRANSACTION_getGroupHistoryPreview = 12;
    static final int TRANSACTION_getTotalUnreadMsgsCount = 13;
    static final int TRANSACTION_getUnreadMsgsCount = 14;
    static final int TRANSACTION_getUsersWithUnreadMsgs = 15;
    static final int TRANSACTION_markAllMsgsAsRead = 16;
    static final int TRANSACTION_markAsRead = 17;
    static final int TRANSACTION_getRecents = 18;

    public IHistoryService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IHistoryService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IHistoryService)) ? new IHistoryService$Stub$Proxy(iBinder) : (IHistoryService) queryLocalInterface;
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
            case TRANSACTION_setListener: {
                data.enforceInterface(DESCRIPTOR);
                IHistoryServiceListener _arg0 = IHistoryServiceListener$Stub.asInterface(data.readStrongBinder());
                setListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_deleteHistory: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                deleteHistory(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getAllHistoryWithType: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                List<HistoryEntry> _result = getAllHistoryWithType(_arg0, _arg1);
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_getAllHistory: {
                data.enforceInterface(DESCRIPTOR);
                List<HistoryEntry> _result = getAllHistory();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_getAllHistoryForRemote: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                List<HistoryEntry> _result = getAllHistoryForRemote(_arg0);
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_getCallHistory: {
                data.enforceInterface(DESCRIPTOR);
                List<HistoryEntry> _result = getCallHistory();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_getHistoryPreview: {
                data.enforceInterface(DESCRIPTOR);
                List<HistoryEntry> _result = getHistoryPreview();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_getHistoryEntry: {
                data.enforceInterface(DESCRIPTOR);
                long _arg0 = data.readLong();
                HistoryEntry _result = getHistoryEntry(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getMissedCallCount: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getMissedCallCount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getRecentConversations: {
                data.enforceInterface(DESCRIPTOR);
                long _arg0 = data.readLong();
                List<String> _result = getRecentConversations(_arg0);
                reply.writeNoException();
                reply.writeStringList(_result);
                return true;
            }
            case TRANSACTION_getAllGroupHistory: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                List<HistoryEntry> _result = getAllGroupHistory(_arg0);
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_getGroupHistoryPreview: {
                data.enforceInterface(DESCRIPTOR);
                List<HistoryEntry> _result = getGroupHistoryPreview();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_getTotalUnreadMsgsCount: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getTotalUnreadMsgsCount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getUnreadMsgsCount: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _result = getUnreadMsgsCount(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getUsersWithUnreadMsgs: {
                data.enforceInterface(DESCRIPTOR);
                List<String> _result = getUsersWithUnreadMsgs();
                reply.writeNoException();
                reply.writeStringList(_result);
                return true;
            }
            case TRANSACTION_markAllMsgsAsRead: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                markAllMsgsAsRead(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_markAsRead: {
                data.enforceInterface(DESCRIPTOR);
                long _arg0 = data.readLong();
                boolean _arg1 = data.readInt() != 0;
                markAsRead(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getRecents: {
                data.enforceInterface(DESCRIPTOR);
                List<String> _result = getRecents();
                reply.writeNoException();
                reply.writeStringList(_result);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
