package android.aidl.oblafen.whiteboard;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IWhiteboardServiceListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IWhiteboardServiceListener$Stub.onTransact exactly.
 */
class IWhiteboardServiceListener$Stub$Proxy implements IWhiteboardServiceListener {
    private IBinder mRemote;

    IWhiteboardServiceListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.whiteboard.IWhiteboardServiceListener";
    }

    @Override
    public void onWhiteboardSessionReceived(IWhiteboardSession session) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardServiceListener");
            _data.writeStrongBinder(session != null ? session.asBinder() : null);
            this.mRemote.transact(IWhiteboardServiceListener$Stub.TRANSACTION_onWhiteboardSessionReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
