package android.aidl.oblafen.ft;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IFileTransferListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IFileTransferListener$Stub.onTransact exactly.
 */
class IFileTransferListener$Stub$Proxy implements IFileTransferListener {
    private IBinder mRemote;

    IFileTransferListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.ft.IFileTransferListener";
    }

    @Override
    public void onIncomingFileTransfer(IFileTransferSession session) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferListener");
            _data.writeStrongBinder(session != null ? session.asBinder() : null);
            this.mRemote.transact(IFileTransferListener$Stub.TRANSACTION_onIncomingFileTransfer, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
