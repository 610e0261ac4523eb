package android.aidl.oblafen.emergency;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSession$Stub;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IEmergencyService call into a Binder transaction; argument
 * order and transaction codes must match the switch in IEmergencyService$Stub.onTransact exactly.
 */
class IEmergencyService$Stub$Proxy implements IEmergencyService {
    private IBinder mRemote;

    IEmergencyService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.emergency.IEmergencyService";
    }

    @Override
    public void setListener(IEmergencyListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.emergency.IEmergencyService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IEmergencyService$Stub.TRANSACTION_setListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void prepare(String iface, String sdi, String subId, String isim, String simisim) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.emergency.IEmergencyService");
            _data.writeString(iface);
            _data.writeString(sdi);
            _data.writeString(subId);
            _data.writeString(isim);
            _data.writeString(simisim);
            this.mRemote.transact(IEmergencyService$Stub.TRANSACTION_prepare, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IMMTelSession createEmergencyCall(String number) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IMMTelSession _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.emergency.IEmergencyService");
            _data.writeString(number);
            this.mRemote.transact(IEmergencyService$Stub.TRANSACTION_createEmergencyCall, _data, _reply, 0);
            _reply.readException();
            _result = IMMTelSession$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
