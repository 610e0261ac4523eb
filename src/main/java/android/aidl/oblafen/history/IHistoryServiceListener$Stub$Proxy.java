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
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryServiceListener");
            if (entry != null) {
                _data.writeInt(1);
                entry.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IHistoryServiceListener$Stub.TRANSACTION_onNewHistoryEntry, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void onHistoryEntryUpdated(HistoryEntry entry) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryServiceListener");
            if (entry != null) {
                _data.writeInt(1);
                entry.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IHistoryServiceListener$Stub.TRANSACTION_onHistoryEntryUpdated, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onGroupChatEntryUpdated(GroupChatEntry entry) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.history.IHistoryServiceListener");
            if (entry != null) {
                _data.writeInt(1);
                entry.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IHistoryServiceListener$Stub.TRANSACTION_onGroupChatEntryUpdated, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
