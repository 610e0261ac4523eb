package android.aidl.oblafen.mmtel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IMMTelSessionListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IMMTelSessionListener$Stub.onTransact exactly.
 */
class IMMTelSessionListener$Stub$Proxy implements IMMTelSessionListener {
    private IBinder mRemote;

    IMMTelSessionListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.mmtel.IMMTelSessionListener";
    }

    @Override
    public void onSessionStateChanged(int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            data.writeInt(state);
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onSessionStateChanged, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onVideoAccepted() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onVideoAccepted, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onVideoOffered(int direction) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            data.writeInt(direction);
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onVideoOffered, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onVideoRejected() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onVideoRejected, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onVideoRemoved(int direction) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            data.writeInt(direction);
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onVideoRemoved, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onCallHealth(int health) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            data.writeInt(health);
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onCallHealth, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onCallPropertiesChanged() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onCallPropertiesChanged, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
