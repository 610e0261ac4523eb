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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            data.writeString(s);
            data.writeString(s2);
            data.writeStringArray(contacts);
            data.writeInt(state);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onNewGroupChat, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onGroupMessage(String s, String s2, String s3, String s4, String s5, int middleType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            data.writeString(s);
            data.writeString(s2);
            data.writeString(s3);
            data.writeString(s4);
            data.writeString(s5);
            data.writeInt(middleType);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onGroupMessage, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onParticipantChange(String s, String s2, int state, int reason) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            data.writeString(s);
            data.writeString(s2);
            data.writeInt(state);
            data.writeInt(reason);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onParticipantChange, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onConnectivityChange(String s, int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            data.writeString(s);
            data.writeInt(state);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onConnectivityChange, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onComposing(String s, String[] s2) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            data.writeString(s);
            data.writeStringArray(s2);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onComposing, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onChatMessageFailed(String s, String s2, int i) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            data.writeString(s);
            data.writeString(s2);
            data.writeInt(i);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onChatMessageFailed, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onChatMessageSucceeded(String s, String s2) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            data.writeString(s);
            data.writeString(s2);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onChatMessageSucceeded, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
