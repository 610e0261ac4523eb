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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_setListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void deleteHistory(String contact) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            data.writeString(contact);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_deleteHistory, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public List<HistoryEntry> getAllHistoryWithType(String contact, int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            data.writeString(contact);
            data.writeInt(type);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getAllHistoryWithType, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public List<HistoryEntry> getAllHistory() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getAllHistory, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public List<HistoryEntry> getAllHistoryForRemote(String contact) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            data.writeString(contact);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getAllHistoryForRemote, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public List<HistoryEntry> getCallHistory() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getCallHistory, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public List<HistoryEntry> getHistoryPreview() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getHistoryPreview, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public HistoryEntry getHistoryEntry(long msgId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        HistoryEntry _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            data.writeLong(msgId);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getHistoryEntry, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? HistoryEntry.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getMissedCallCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getMissedCallCount, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public List<String> getRecentConversations(long time) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<String> _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            data.writeLong(time);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getRecentConversations, data, reply, 0);
            reply.readException();
            _result = reply.createStringArrayList();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public List<HistoryEntry> getAllGroupHistory(String appId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            data.writeString(appId);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getAllGroupHistory, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public List<HistoryEntry> getGroupHistoryPreview() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<HistoryEntry> _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getGroupHistoryPreview, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(HistoryEntry.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getTotalUnreadMsgsCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getTotalUnreadMsgsCount, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getUnreadMsgsCount(String remote) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            data.writeString(remote);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getUnreadMsgsCount, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public List<String> getUsersWithUnreadMsgs() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<String> _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getUsersWithUnreadMsgs, data, reply, 0);
            reply.readException();
            _result = reply.createStringArrayList();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void markAllMsgsAsRead(String from) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            data.writeString(from);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_markAllMsgsAsRead, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void markAsRead(long rowId, boolean read) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            data.writeLong(rowId);
            data.writeInt(read ? 1 : 0);
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_markAsRead, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public List<String> getRecents() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<String> _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryService");
            this.mRemote.transact(IHistoryService$Stub.TRANSACTION_getRecents, data, reply, 0);
            reply.readException();
            _result = reply.createStringArrayList();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }
}
