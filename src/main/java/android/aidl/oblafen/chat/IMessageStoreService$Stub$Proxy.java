/*
 * Client-side proxy that turns each IMessageStoreService call into a binder transaction on a
 * remote object. Every method obtains a request Parcel and a reply Parcel, then writes the
 * interface descriptor followed by its arguments in declaration order. It sends them with a
 * transaction code from 1 to 7, then reads back any exception and, for
 * getCurrentOpenedConversationId, the String result. The codes, the descriptor and the argument
 * order must match what IMessageStoreService$Stub.onTransact reads, or the remote side will reject
 * or misread the call.
 */
package android.aidl.oblafen.chat;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IMessageStoreService$Stub$Proxy implements IMessageStoreService {
    /**
     * Remote binder that every transaction is sent to; asBinder also returns it, so the proxy can
     * be passed on as a binder.
     */
    private IBinder mRemote;

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.mRemote;
    }

    IMessageStoreService$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    /**
     * Must equal the descriptor the stub checks with enforceInterface.
     */
    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.chat.IMessageStoreService";
    }

    @Override // android.aidl.oblafen.chat.IMessageStoreService
    public void startSync() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreService");
            // Flags 0 make this a two-way call that blocks until the remote method has finished
            // and written its reply.
            this.mRemote.transact(1, _data, _reply, 0);
            // Rethrows an exception the remote side wrote into the reply, so remote failures
            // surface here as exceptions instead of being lost.
            _reply.readException();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // android.aidl.oblafen.chat.IMessageStoreService
    public void deleteMessage(String conversationId, String messageUID) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreService");
            // conversationId is written before messageUID, and the stub reads them in this same
            // order; swapping the writes would swap the values.
            _data.writeString(conversationId);
            _data.writeString(messageUID);
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // android.aidl.oblafen.chat.IMessageStoreService
    public void deleteConversation(String conversationId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreService");
            _data.writeString(conversationId);
            this.mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // android.aidl.oblafen.chat.IMessageStoreService
    public void setCurrentOpenedConversationId(String conversationId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreService");
            _data.writeString(conversationId);
            this.mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // android.aidl.oblafen.chat.IMessageStoreService
    public String getCurrentOpenedConversationId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreService");
            this.mRemote.transact(5, _data, _reply, 0);
            _reply.readException();
            // Read only after readException, because the reply holds the exception header before
            // the result.
            String _result = _reply.readString();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // android.aidl.oblafen.chat.IMessageStoreService
    public void deleteCallHistory(String callUid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreService");
            _data.writeString(callUid);
            this.mRemote.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // android.aidl.oblafen.chat.IMessageStoreService
    public void deleteAllCallHistory() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IMessageStoreService");
            this.mRemote.transact(7, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
