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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            data.writeString(callerId);
            if (info != null) {
                data.writeInt(1);
                info.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onCallInfoReceived, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onTextNoteReceived(String s, String text) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            data.writeString(s);
            data.writeString(text);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onTextNoteReceived, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onVoiceNoteReceived(String s, String s1) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            data.writeString(s);
            data.writeString(s1);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onVoiceNoteReceived, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onLiveCommandReceived(String s, String s1, String s2) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            data.writeString(s);
            data.writeString(s1);
            data.writeString(s2);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onLiveCommandReceived, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onMediaFileProgress(String s, int i) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            data.writeString(s);
            data.writeInt(i);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onMediaFileProgress, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onLiveMediaFileIncoming(String s, String s1, String s2, String s3) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            data.writeString(s);
            data.writeString(s1);
            data.writeString(s2);
            data.writeString(s3);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onLiveMediaFileIncoming, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onMediaFileStateChanged(String s, String s1, int i, int i1) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            data.writeString(s);
            data.writeString(s1);
            data.writeInt(i);
            data.writeInt(i1);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onMediaFileStateChanged, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onCallComposerSessionChanged(String s, int i) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            data.writeString(s);
            data.writeInt(i);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onCallComposerSessionChanged, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onEnrichedCallResponse(String s, int i, int i1) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.callplus.IEnrichedCallPlusServiceListener");
            data.writeString(s);
            data.writeInt(i);
            data.writeInt(i1);
            this.mRemote.transact(IEnrichedCallPlusServiceListener$Stub.TRANSACTION_onEnrichedCallResponse, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
