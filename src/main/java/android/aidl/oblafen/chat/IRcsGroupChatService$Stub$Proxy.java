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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_addGroupChatListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeGroupChatListener(IRcsGroupChatListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_removeGroupChatListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String createGroupChat(String[] contacts, String subject, String timezone) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeStringArray(contacts);
            data.writeString(subject);
            data.writeString(timezone);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_createGroupChat, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void setDisplayName(String s, String s2) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeString(s);
            data.writeString(s2);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_setDisplayName, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IOblafenResult sendMessage(String chatId, String mimeType, String content) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenResult _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeString(chatId);
            data.writeString(mimeType);
            data.writeString(content);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_sendMessage, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenResult.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void addParticipants(String chatId, String[] contacts) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeString(chatId);
            data.writeStringArray(contacts);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_addParticipants, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void acceptGroupChat(String s) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeString(s);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_acceptGroupChat, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void rejectGroupChat(String s) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeString(s);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_rejectGroupChat, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void leaveGroupChat(String s) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeString(s);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_leaveGroupChat, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void sendComposingNotification(String s, boolean b) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeString(s);
            data.writeInt(b ? 1 : 0);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_sendComposingNotification, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public RcsGroupChatInfo getGroupChatInfo(String s) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        RcsGroupChatInfo _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeString(s);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_getGroupChatInfo, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? RcsGroupChatInfo.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getAllGroupChats() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_getAllGroupChats, data, reply, 0);
            reply.readException();
            _result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public Uri[] getComposingNotifications(String s) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Uri[] _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeString(s);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_getComposingNotifications, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArray(Uri.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int markMessageAsDisplayed(String s, String s2, String s3) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeString(s);
            data.writeString(s2);
            data.writeString(s3);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_markMessageAsDisplayed, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int markMessageAsDelivered(String s, String s2, String s3) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            data.writeString(s);
            data.writeString(s2);
            data.writeString(s3);
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_markMessageAsDelivered, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void leaveAllGroupChat() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsGroupChatService");
            this.mRemote.transact(IRcsGroupChatService$Stub.TRANSACTION_leaveAllGroupChat, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
