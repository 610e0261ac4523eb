package android.aidl.oblafen.callplus;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IEnrichedCallPlusService call into a Binder transaction; argument
 * order and transaction codes must match the switch in IEnrichedCallPlusService$Stub.onTransact exactly.
 */
class IEnrichedCallPlusService$Stub$Proxy implements IEnrichedCallPlusService {
    private IBinder mRemote;

    IEnrichedCallPlusService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.callplus.IEnrichedCallPlusService";
    }

    @Override
    public void addListener(IEnrichedCallPlusServiceListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_addListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeListener(IEnrichedCallPlusServiceListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_removeListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void sendCallInfo(String callerId, Bundle info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            data.writeString(callerId);
            if (info != null) {
                data.writeInt(1);
                info.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_sendCallInfo, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String sendVoiceNote(String callerId, String filePath) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            data.writeString(callerId);
            data.writeString(filePath);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_sendVoiceNote, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String sendTextNote(String callerId, String note) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            data.writeString(callerId);
            data.writeString(note);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_sendTextNote, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String sendLiveMedia(String callerId, String fileName, String mimeType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            data.writeString(callerId);
            data.writeString(fileName);
            data.writeString(mimeType);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_sendLiveMedia, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String sendLiveCommand(String callerId, String command, String parameters) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            data.writeString(callerId);
            data.writeString(command);
            data.writeString(parameters);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_sendLiveCommand, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void handleIncomingLiveMedia(String callerId, boolean accept) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            data.writeString(callerId);
            data.writeInt(accept ? 1 : 0);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_handleIncomingLiveMedia, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void openCallComposer(String callerId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            data.writeString(callerId);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_openCallComposer, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void closeCallComposer(String callerId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            data.writeString(callerId);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_closeCallComposer, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
