package android.aidl.oblafen.voicemail;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IProgressListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IProgressListener$Stub.onTransact exactly.
 */
class IProgressListener$Stub$Proxy implements IProgressListener {
    private IBinder mRemote;

    IProgressListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.voicemail.IProgressListener";
    }

    @Override
    public void onTransferProgress(long transferredBytes, long totalBytes) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.voicemail.IProgressListener");
            _data.writeLong(transferredBytes);
            _data.writeLong(totalBytes);
            this.mRemote.transact(IProgressListener$Stub.TRANSACTION_onTransferProgress, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onTransferComplete(String localFile) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.voicemail.IProgressListener");
            _data.writeString(localFile);
            this.mRemote.transact(IProgressListener$Stub.TRANSACTION_onTransferComplete, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
