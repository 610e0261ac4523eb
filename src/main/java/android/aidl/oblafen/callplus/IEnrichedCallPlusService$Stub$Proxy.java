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
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_addListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeListener(IEnrichedCallPlusServiceListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_removeListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void sendCallInfo(String callerId, Bundle info) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            _data.writeString(callerId);
            if (info != null) {
                _data.writeInt(1);
                info.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_sendCallInfo, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String sendVoiceNote(String callerId, String filePath) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            _data.writeString(callerId);
            _data.writeString(filePath);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_sendVoiceNote, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String sendTextNote(String callerId, String note) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            _data.writeString(callerId);
            _data.writeString(note);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_sendTextNote, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String sendLiveMedia(String callerId, String fileName, String mimeType) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            _data.writeString(callerId);
            _data.writeString(fileName);
            _data.writeString(mimeType);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_sendLiveMedia, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String sendLiveCommand(String callerId, String command, String parameters) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            _data.writeString(callerId);
            _data.writeString(command);
            _data.writeString(parameters);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_sendLiveCommand, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void handleIncomingLiveMedia(String callerId, boolean accept) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            _data.writeString(callerId);
            _data.writeInt(accept ? 1 : 0);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_handleIncomingLiveMedia, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void openCallComposer(String callerId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            _data.writeString(callerId);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_openCallComposer, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void closeCallComposer(String callerId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusService");
            _data.writeString(callerId);
            this.mRemote.transact(IEnrichedCallPlusService$Stub.TRANSACTION_closeCallComposer, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
