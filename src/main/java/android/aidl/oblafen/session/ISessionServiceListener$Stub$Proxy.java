package android.aidl.oblafen.session;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each ISessionServiceListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in ISessionServiceListener$Stub.onTransact exactly.
 */
class ISessionServiceListener$Stub$Proxy implements ISessionServiceListener {
    private IBinder mRemote;

    ISessionServiceListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.session.ISessionServiceListener";
    }

    @Override
    public void onSessionReceived(String sessionId, String mimeType, String sender) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionServiceListener");
            data.writeString(sessionId);
            data.writeString(mimeType);
            data.writeString(sender);
            this.mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionReceived, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSessionStateChanged(String sessionId, int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionServiceListener");
            data.writeString(sessionId);
            data.writeInt(state);
            this.mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionStateChanged, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSessionDataReceived(String sessionId, String name, byte[] data) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionServiceListener");
            data.writeString(sessionId);
            data.writeString(name);
            data.writeByteArray(data);
            this.mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionDataReceived, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSessionBigDataReceived(String sessionId, String mimeType, String encodedData) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionServiceListener");
            data.writeString(sessionId);
            data.writeString(mimeType);
            data.writeString(encodedData);
            this.mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionBigDataReceived, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
