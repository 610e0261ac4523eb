package android.aidl.oblafen.whiteboard;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IWhiteboardService call into a Binder transaction; argument
 * order and transaction codes must match the switch in IWhiteboardService$Stub.onTransact exactly.
 */
class IWhiteboardService$Stub$Proxy implements IWhiteboardService {
    private IBinder mRemote;

    IWhiteboardService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.whiteboard.IWhiteboardService";
    }

    @Override
    public IWhiteboardSession createSession(String to) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IWhiteboardSession _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardService");
            _data.writeString(to);
            this.mRemote.transact(IWhiteboardService$Stub.TRANSACTION_createSession, _data, _reply, 0);
            _reply.readException();
            _result = IWhiteboardSession$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IWhiteboardSession getSession(String sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IWhiteboardSession _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardService");
            _data.writeString(sessionId);
            this.mRemote.transact(IWhiteboardService$Stub.TRANSACTION_getSession, _data, _reply, 0);
            _reply.readException();
            _result = IWhiteboardSession$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void addListener(IWhiteboardServiceListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IWhiteboardService$Stub.TRANSACTION_addListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeListener(IWhiteboardServiceListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IWhiteboardService$Stub.TRANSACTION_removeListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
