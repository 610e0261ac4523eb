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
    public void onTextNoteReceived(String s, String text) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(s);
            _data.writeString(text);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onTextNoteReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onVoiceNoteReceived(String s, String s1) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(s);
            _data.writeString(s1);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onVoiceNoteReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onLiveCommandReceived(String s, String s1, String s2) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(s);
            _data.writeString(s1);
            _data.writeString(s2);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onLiveCommandReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onMediaFileProgress(String s, int i) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(s);
            _data.writeInt(i);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onMediaFileProgress, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onLiveMediaFileIncoming(String s, String s1, String s2, String s3) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(s);
            _data.writeString(s1);
            _data.writeString(s2);
            _data.writeString(s3);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onLiveMediaFileIncoming, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onMediaFileStateChanged(String s, String s1, int i, int i1) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(s);
            _data.writeString(s1);
            _data.writeInt(i);
            _data.writeInt(i1);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onMediaFileStateChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onCallComposerSessionChanged(String s, int i) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(s);
            _data.writeInt(i);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onCallComposerSessionChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onEnrichedCallResponse(String s, int i, int i1) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            _data.writeString(s);
            _data.writeInt(i);
            _data.writeInt(i1);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onEnrichedCallResponse, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
