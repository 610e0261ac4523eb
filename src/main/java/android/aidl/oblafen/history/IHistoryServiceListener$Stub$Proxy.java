package android.aidl.oblafen.history;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

/**
 * Client-side proxy that marshals each IHistoryServiceListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IHistoryServiceListener$Stub.onTransact exactly.
 */
class IHistoryServiceListener$Stub$Proxy implements IHistoryServiceListener {
    private IBinder mRemote;

    IHistoryServiceListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.history.IHistoryServiceListener";
    }

    @Override
    public boolean onNewHistoryEntry(HistoryEntry entry) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryServiceListener");
            if (entry != null) {
                data.writeInt(1);
                entry.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(IHistoryServiceListener$Stub.TRANSACTION_onNewHistoryEntry, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void onHistoryEntryUpdated(HistoryEntry entry) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryServiceListener");
            if (entry != null) {
                data.writeInt(1);
                entry.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(IHistoryServiceListener$Stub.TRANSACTION_onHistoryEntryUpdated, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onGroupChatEntryUpdated(GroupChatEntry entry) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryServiceListener");
            if (entry != null) {
                data.writeInt(1);
                entry.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(IHistoryServiceListener$Stub.TRANSACTION_onGroupChatEntryUpdated, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
