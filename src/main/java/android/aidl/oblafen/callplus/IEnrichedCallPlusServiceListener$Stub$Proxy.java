package android.aidl.oblafen.callplus;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IEnrichedCallPlusServiceListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IEnrichedCallPlusServiceListener$Stub.onTransact exactly.
 */
class IEnrichedCallPlusServiceListener$Stub$Proxy implements IEnrichedCallPlusServiceListener {
    private IBinder mRemote;

    IEnrichedCallPlusServiceListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener";
    }

    @Override
    public void onCallInfoReceived(String callerId, Bundle info) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(callerId);
            if (info != null) {
                _data.writeInt(1);
                info.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onCallInfoReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onTextNoteReceived(String remoteUri, String text) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(remoteUri);
            _data.writeString(text);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onTextNoteReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onVoiceNoteReceived(String remoteUri, String filepath) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(remoteUri);
            _data.writeString(filepath);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onVoiceNoteReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onLiveCommandReceived(String remoteUri, String rcsMsgId, String command) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(remoteUri);
            _data.writeString(rcsMsgId);
            _data.writeString(command);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onLiveCommandReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onMediaFileProgress(String rcsMsgId, int progress) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(rcsMsgId);
            _data.writeInt(progress);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onMediaFileProgress, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onLiveMediaFileIncoming(String remoteUri, String rcsMsgId, String filepath, String mimeType) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(remoteUri);
            _data.writeString(rcsMsgId);
            _data.writeString(filepath);
            _data.writeString(mimeType);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onLiveMediaFileIncoming, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onMediaFileStateChanged(String remoteUri, String rcsMsgId, int status, int errorCode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(remoteUri);
            _data.writeString(rcsMsgId);
            _data.writeInt(status);
            _data.writeInt(errorCode);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onMediaFileStateChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onCallComposerSessionChanged(String remoteUri, int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(remoteUri);
            _data.writeInt(state);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onCallComposerSessionChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onEnrichedCallResponse(String sessionId, int requestType, int statusCode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(sessionId);
            _data.writeInt(requestType);
            _data.writeInt(statusCode);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onEnrichedCallResponse, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
