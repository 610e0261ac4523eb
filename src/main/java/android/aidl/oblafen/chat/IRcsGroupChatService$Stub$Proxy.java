package android.aidl.oblafen.chat;

import android.aidl.oblafen.IOblafenResult;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;

/**
 * Client-side proxy that marshals each IRcsGroupChatService call into a Binder transaction; argument
 * order and transaction codes must match the switch in IRcsGroupChatService$Stub.onTransact exactly.
 */
class IRcsGroupChatService$Stub$Proxy implements IRcsGroupChatService {
    private IBinder mRemote;

    IRcsGroupChatService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.chat.IRcsGroupChatService";
    }

    @Override
    public void addGroupChatListener(IRcsGroupChatListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_addGroupChatListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeGroupChatListener(IRcsGroupChatListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_removeGroupChatListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String createGroupChat(String[] contacts, String subject, String chatId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeStringArray(contacts);
            _data.writeString(subject);
            _data.writeString(chatId);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_createGroupChat, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void setDisplayName(String chatId, String displayName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeString(chatId);
            _data.writeString(displayName);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_setDisplayName, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IOblafenResult sendMessage(String chatId, String mimeType, String content) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenResult _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeString(chatId);
            _data.writeString(mimeType);
            _data.writeString(content);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_sendMessage, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenResult.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void addParticipants(String chatId, String[] contacts) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeString(chatId);
            _data.writeStringArray(contacts);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_addParticipants, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void acceptGroupChat(String chatId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeString(chatId);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_acceptGroupChat, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void rejectGroupChat(String chatId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeString(chatId);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_rejectGroupChat, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void leaveGroupChat(String chatId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeString(chatId);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_leaveGroupChat, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void sendComposingNotification(String chatId, boolean isComposing) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeString(chatId);
            _data.writeInt(isComposing ? 1 : 0);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_sendComposingNotification, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public RcsGroupChatInfo getGroupChatInfo(String chatId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        RcsGroupChatInfo _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeString(chatId);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_getGroupChatInfo, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? RcsGroupChatInfo.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getAllGroupChats() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String[] _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_getAllGroupChats, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createStringArray();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public Uri[] getComposingNotifications(String chatId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Uri[] _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeString(chatId);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_getComposingNotifications, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArray(Uri.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int markMessageAsDisplayed(String chatId, String participantId, String messageId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeString(chatId);
            _data.writeString(participantId);
            _data.writeString(messageId);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_markMessageAsDisplayed, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int markMessageAsDelivered(String chatId, String participantId, String messageId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            _data.writeString(chatId);
            _data.writeString(participantId);
            _data.writeString(messageId);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_markMessageAsDelivered, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void leaveAllGroupChat() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_leaveAllGroupChat, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
