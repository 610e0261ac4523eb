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
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionServiceListener");
            _data.writeString(sessionId);
            _data.writeString(mimeType);
            _data.writeString(sender);
            this.mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onSessionStateChanged(String sessionId, int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionServiceListener");
            _data.writeString(sessionId);
            _data.writeInt(state);
            this.mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionStateChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onSessionDataReceived(String sessionId, String name, byte[] data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionServiceListener");
            _data.writeString(sessionId);
            _data.writeString(name);
            _data.writeByteArray(data);
            this.mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionDataReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onSessionBigDataReceived(String sessionId, String mimeType, String encodedData) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionServiceListener");
            _data.writeString(sessionId);
            _data.writeString(mimeType);
            _data.writeString(encodedData);
            this.mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionBigDataReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
