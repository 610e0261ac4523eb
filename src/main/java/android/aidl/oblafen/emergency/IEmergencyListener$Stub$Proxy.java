package android.aidl.oblafen.emergency;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IEmergencyListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IEmergencyListener$Stub.onTransact exactly.
 */
class IEmergencyListener$Stub$Proxy implements IEmergencyListener {
    private IBinder mRemote;

    IEmergencyListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.emergency.IEmergencyListener";
    }

    @Override
    public void onEmergencyService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.emergency.IEmergencyListener");
            this.mRemote.transact(IEmergencyListener$Stub.TRANSACTION_onEmergencyService, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onError(String msg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.emergency.IEmergencyListener");
            _data.writeString(msg);
            this.mRemote.transact(IEmergencyListener$Stub.TRANSACTION_onError, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
