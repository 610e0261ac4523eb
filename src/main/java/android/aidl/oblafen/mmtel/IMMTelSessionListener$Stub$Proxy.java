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
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            _data.writeInt(state);
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onSessionStateChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onVideoAccepted() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onVideoAccepted, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onVideoOffered(int direction) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            _data.writeInt(direction);
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onVideoOffered, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onVideoRejected() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onVideoRejected, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onVideoRemoved(int direction) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            _data.writeInt(direction);
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onVideoRemoved, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onCallHealth(int health) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            _data.writeInt(health);
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onCallHealth, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onCallPropertiesChanged() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSessionListener");
            this.mRemote.transact(IMMTelSessionListener$Stub.TRANSACTION_onCallPropertiesChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
