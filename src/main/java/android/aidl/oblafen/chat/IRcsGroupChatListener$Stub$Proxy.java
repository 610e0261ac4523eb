package android.aidl.oblafen.chat;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IRcsGroupChatListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IRcsGroupChatListener$Stub.onTransact exactly.
 */
class IRcsGroupChatListener$Stub$Proxy implements IRcsGroupChatListener {
    private IBinder mRemote;

    IRcsGroupChatListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.chat.IRcsGroupChatListener";
    }

    @Override
    public void onNewGroupChat(String s, String s2, String[] contacts, int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(s);
            _data.writeString(s2);
            _data.writeStringArray(contacts);
            _data.writeInt(state);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onNewGroupChat, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onGroupMessage(String s, String s2, String s3, String s4, String s5, int middleType) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(s);
            _data.writeString(s2);
            _data.writeString(s3);
            _data.writeString(s4);
            _data.writeString(s5);
            _data.writeInt(middleType);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onGroupMessage, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onParticipantChange(String s, String s2, int state, int reason) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(s);
            _data.writeString(s2);
            _data.writeInt(state);
            _data.writeInt(reason);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onParticipantChange, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onConnectivityChange(String s, int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(s);
            _data.writeInt(state);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onConnectivityChange, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onComposing(String s, String[] s2) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(s);
            _data.writeStringArray(s2);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onComposing, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onChatMessageFailed(String s, String s2, int i) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(s);
            _data.writeString(s2);
            _data.writeInt(i);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onChatMessageFailed, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onChatMessageSucceeded(String s, String s2) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(s);
            _data.writeString(s2);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onChatMessageSucceeded, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
