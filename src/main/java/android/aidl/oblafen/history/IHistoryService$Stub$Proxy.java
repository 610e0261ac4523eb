package android.aidl.oblafen.history;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.history.HistoryEntry;

/**
 * Client-side proxy that marshals each IHistoryService call into a Binder transaction; argument
 * order and transaction codes must match the switch in IHistoryService$Stub.onTransact exactly.
 */
class IHistoryService$Stub$Proxy implements IHistoryService {
    private IBinder mRemote;

    IHistoryService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.history.IHistoryService";
    }

    @Override
    public void setListener(IHistoryServiceListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_setListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void deleteHistory(String contact) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            _data.writeString(contact);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_deleteHistory, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public List<HistoryEntry> getAllHistoryWithType(String contact, int type) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            _data.writeString(contact);
            _data.writeInt(type);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getAllHistoryWithType, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<HistoryEntry> getAllHistory() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getAllHistory, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<HistoryEntry> getAllHistoryForRemote(String contact) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            _data.writeString(contact);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getAllHistoryForRemote, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<HistoryEntry> getCallHistory() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getCallHistory, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<HistoryEntry> getHistoryPreview() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getHistoryPreview, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public HistoryEntry getHistoryEntry(long msgId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        HistoryEntry _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            _data.writeLong(msgId);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getHistoryEntry, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? HistoryEntry.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getMissedCallCount() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getMissedCallCount, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<String> getRecentConversations(long time) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<String> _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            _data.writeLong(time);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getRecentConversations, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createStringArrayList();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<HistoryEntry> getAllGroupHistory(String appId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            _data.writeString(appId);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getAllGroupHistory, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<HistoryEntry> getGroupHistoryPreview() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getGroupHistoryPreview, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getTotalUnreadMsgsCount() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getTotalUnreadMsgsCount, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getUnreadMsgsCount(String remote) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            _data.writeString(remote);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getUnreadMsgsCount, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<String> getUsersWithUnreadMsgs() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<String> _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getUsersWithUnreadMsgs, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createStringArrayList();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void markAllMsgsAsRead(String from) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            _data.writeString(from);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_markAllMsgsAsRead, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void markAsRead(long rowId, boolean read) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            _data.writeLong(rowId);
            _data.writeInt(read ? 1 : 0);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_markAsRead, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public List<String> getRecents() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<String> _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getRecents, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createStringArrayList();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
