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
    public void onNewGroupChat(String chatId, String initiator, String[] contacts, int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(chatId);
            _data.writeString(initiator);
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
    public void onGroupMessage(String chatId, String from, String displayName, String contentType, String content, int middleType) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(chatId);
            _data.writeString(from);
            _data.writeString(displayName);
            _data.writeString(contentType);
            _data.writeString(content);
            _data.writeInt(middleType);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onGroupMessage, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onParticipantChange(String chatId, String participant, int state, int reason) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(chatId);
            _data.writeString(participant);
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
    public void onConnectivityChange(String chatId, int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(chatId);
            _data.writeInt(state);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onConnectivityChange, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onComposing(String chatId, String[] composingUris) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(chatId);
            _data.writeStringArray(composingUris);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onComposing, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onChatMessageFailed(String chatId, String msgId, int errorCode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(chatId);
            _data.writeString(msgId);
            _data.writeInt(errorCode);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onChatMessageFailed, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onChatMessageSucceeded(String chatId, String msgId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatListener");
            _data.writeString(chatId);
            _data.writeString(msgId);
            this.mRemote.transact(IRcsGroupChatListener$Stub.TRANSACTION_onChatMessageSucceeded, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
