package android.aidl.oblafen.whiteboard;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;

/**
 * Client-side proxy that marshals each IWhiteboardSessionListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IWhiteboardSessionListener$Stub.onTransact exactly.
 */
class IWhiteboardSessionListener$Stub$Proxy implements IWhiteboardSessionListener {
    private IBinder mRemote;

    IWhiteboardSessionListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.whiteboard.IWhiteboardSessionListener";
    }

    @Override
    public void onSessionStateChanged(int newState) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
            _data.writeInt(newState);
            this.mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onSessionStateChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onRemoteBrushChanged(WhiteboardBrush brush) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
            if (brush != null) {
                _data.writeInt(1);
                brush.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onRemoteBrushChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onMoveCursorTo(float x, float y) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
            _data.writeFloat(x);
            _data.writeFloat(y);
            this.mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onMoveCursorTo, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onPointAddedToSegment(float x, float y, boolean pen) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
            _data.writeFloat(x);
            _data.writeFloat(y);
            _data.writeInt(pen ? 1 : 0);
            this.mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onPointAddedToSegment, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onClear() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
            this.mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onClear, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onBackgroundChanged(String url) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
            _data.writeString(url);
            this.mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onBackgroundChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onClearBackground() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardSessionListener");
            this.mRemote.transact(IWhiteboardSessionListener$Stub.TRANSACTION_onClearBackground, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
