package android.aidl.oblafen.chat;

import android.aidl.oblafen.im.IIMSession;
import android.aidl.oblafen.im.IIMSession$Stub;
import android.aidl.oblafen.im.IInstantMessageListener;
import android.aidl.oblafen.im.IInstantMessageListener$Stub;
import android.aidl.oblafen.im.IIsComposingListener;
import android.aidl.oblafen.im.IIsComposingListener$Stub;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IRcsMessagingService call into a Binder transaction; argument
 * order and transaction codes must match the switch in IRcsMessagingService$Stub.onTransact exactly.
 */
class IRcsMessagingService$Stub$Proxy implements IRcsMessagingService {
    private IBinder mRemote;

    IRcsMessagingService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.chat.IRcsMessagingService";
    }

    @Override
    public String sendMessage(String destinationAddress, String text) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeString(destinationAddress);
            data.writeString(text);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_sendMessage, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void endChat(String chatID) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeString(chatID);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_endChat, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void notifyIsComposing(String receiverUri, boolean state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeString(receiverUri);
            data.writeInt(state ? 1 : 0);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_notifyIsComposing, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isComposing(String senderUri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeString(senderUri);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_isComposing, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isBlockedUri(String address) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeString(address);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_isBlockedUri, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void addBlockedUri(String uri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeString(uri);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_addBlockedUri, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeBlockedUri(String uri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeString(uri);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_removeBlockedUri, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String[] getBlockedList() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_getBlockedList, data, reply, 0);
            reply.readException();
            _result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IIMSession extendToConference(String chatId, String[] participants, String subject) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IIMSession _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeString(chatId);
            data.writeStringArray(participants);
            data.writeString(subject);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_extendToConference, data, reply, 0);
            reply.readException();
            _result = IIMSession$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void addInstantMessageListener(IInstantMessageListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_addInstantMessageListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeInstantMessageListener(IInstantMessageListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_removeInstantMessageListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int markMessageAsDisplayed(String notificationAddress, String csegID) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeString(notificationAddress);
            data.writeString(csegID);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_markMessageAsDisplayed, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int markMessageAsDelivered(String notificationAddress, String csegID) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeString(notificationAddress);
            data.writeString(csegID);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_markMessageAsDelivered, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void chatOpened(String chatID) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeString(chatID);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_chatOpened, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void addIsComposingListener(IIsComposingListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_addIsComposingListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeIsComposingListener(IIsComposingListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_removeIsComposingListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
