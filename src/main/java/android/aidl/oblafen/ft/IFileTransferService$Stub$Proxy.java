package android.aidl.oblafen.ft;

import android.aidl.oblafen.IOblafenResult;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IFileTransferService call into a Binder transaction; argument
 * order and transaction codes must match the switch in IFileTransferService$Stub.onTransact exactly.
 */
class IFileTransferService$Stub$Proxy implements IFileTransferService {
    private IBinder mRemote;

    IFileTransferService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.ft.IFileTransferService";
    }

    @Override
    public void addListener(IFileTransferListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IFileTransferService$Stub.TRANSACTION_addListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IOblafenResult sendFile(String uri, String filePath, boolean oom) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenResult _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferService");
            _data.writeString(uri);
            _data.writeString(filePath);
            _data.writeInt(oom ? 1 : 0);
            this.mRemote.transact(IFileTransferService$Stub.TRANSACTION_sendFile, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenResult.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IFileTransferSession getFileTransferSession(String contributionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IFileTransferSession _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferService");
            _data.writeString(contributionId);
            this.mRemote.transact(IFileTransferService$Stub.TRANSACTION_getFileTransferSession, _data, _reply, 0);
            _reply.readException();
            _result = IFileTransferSession$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getOngoingFileTransferSessionIds() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String[] _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferService");
            this.mRemote.transact(IFileTransferService$Stub.TRANSACTION_getOngoingFileTransferSessionIds, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createStringArray();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
