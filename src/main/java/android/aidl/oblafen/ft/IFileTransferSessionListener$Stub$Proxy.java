package android.aidl.oblafen.ft;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IFileTransferSessionListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IFileTransferSessionListener$Stub.onTransact exactly.
 */
class IFileTransferSessionListener$Stub$Proxy implements IFileTransferSessionListener {
    private IBinder mRemote;

    IFileTransferSessionListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.ft.IFileTransferSessionListener";
    }

    @Override
    public void onFileTransferStateChanged(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSessionListener");
            _data.writeInt(state);
            this.mRemote.transact(IFileTransferSessionListener$Stub.TRANSACTION_onFileTransferStateChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onFileTransferProgress(long transferred, long total) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSessionListener");
            _data.writeLong(transferred);
            _data.writeLong(total);
            this.mRemote.transact(IFileTransferSessionListener$Stub.TRANSACTION_onFileTransferProgress, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onFileTransferTerminated(boolean success, int errorCode, String reason) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSessionListener");
            _data.writeInt(success ? 1 : 0);
            _data.writeInt(errorCode);
            _data.writeString(reason);
            this.mRemote.transact(IFileTransferSessionListener$Stub.TRANSACTION_onFileTransferTerminated, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
