package android.aidl.oblafen.ft;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IFileTransferSession call into a Binder transaction; argument
 * order and transaction codes must match the switch in IFileTransferSession$Stub.onTransact exactly.
 */
class IFileTransferSession$Stub$Proxy implements IFileTransferSession {
    private IBinder mRemote;

    IFileTransferSession$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.ft.IFileTransferSession";
    }

    @Override
    public void accept() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_accept, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setDestinationFile(String path) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            _data.writeString(path);
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_setDestinationFile, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String getFilename() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_getFilename, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getFilepath() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_getFilepath, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public long getFilesize() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_getFilesize, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_getId, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getRemoteUri() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_getRemoteUri, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getRemoteDisplayName() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_getRemoteDisplayName, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_getState, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public long getTransferredSize() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_getTransferredSize, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isIncoming() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_isIncoming, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isSuccessful() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_isSuccessful, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isImageShare() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_isImageShare, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void leave() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_leave, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void reject() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_reject, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setFileTransferListener(IFileTransferSessionListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IFileTransferSession$Stub.TRANSACTION_setFileTransferListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
