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
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeString(destinationAddress);
            _data.writeString(text);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_sendMessage, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void endChat(String chatID) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeString(chatID);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_endChat, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void notifyIsComposing(String receiverUri, boolean state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeString(receiverUri);
            _data.writeInt(state ? 1 : 0);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_notifyIsComposing, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isComposing(String senderUri) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeString(senderUri);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_isComposing, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isBlockedUri(String address) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeString(address);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_isBlockedUri, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void addBlockedUri(String uri) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeString(uri);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_addBlockedUri, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeBlockedUri(String uri) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeString(uri);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_removeBlockedUri, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String[] getBlockedList() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String[] _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_getBlockedList, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createStringArray();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IIMSession extendToConference(String chatId, String[] participants, String subject) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IIMSession _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeString(chatId);
            _data.writeStringArray(participants);
            _data.writeString(subject);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_extendToConference, _data, _reply, 0);
            _reply.readException();
            _result = IIMSession$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void addInstantMessageListener(IInstantMessageListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_addInstantMessageListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeInstantMessageListener(IInstantMessageListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_removeInstantMessageListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int markMessageAsDisplayed(String notificationAddress, String csegID) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeString(notificationAddress);
            _data.writeString(csegID);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_markMessageAsDisplayed, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int markMessageAsDelivered(String notificationAddress, String csegID) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeString(notificationAddress);
            _data.writeString(csegID);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_markMessageAsDelivered, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void chatOpened(String chatID) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeString(chatID);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_chatOpened, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void addIsComposingListener(IIsComposingListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_addIsComposingListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeIsComposingListener(IIsComposingListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.chat.IRcsMessagingService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IRcsMessagingService$Stub.TRANSACTION_removeIsComposingListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
