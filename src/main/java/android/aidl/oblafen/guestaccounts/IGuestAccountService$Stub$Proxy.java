/*
 * Client side of the guest-account binder calls. Each method packs its arguments into a Parcel in
 * a fixed order and sends it over the held IBinder with a per-method transaction code. It then
 * rethrows any exception the remote side recorded in the reply. The write order must match the
 * order the stub's onTransact reads them, so the two files must change together.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IGuestAccountService$Stub$Proxy implements IGuestAccountService {
    /**
     * Remote binder given by asInterface; every call goes through it.
     */
    private IBinder mRemote;

    IGuestAccountService$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.guestaccounts.IGuestAccountService";
    }


    @Override
    public void referToEmail(String email, String phoneNumber, IGuestAccountTransactionListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.guestaccounts.IGuestAccountService");

            data.writeString(email);
            data.writeString(phoneNumber);
            // Only the listener's binder crosses the process boundary; a null listener goes as a
            // null binder, which the stub turns back into null.
            data.writeStrongBinder((listener != null) ? listener.asBinder() :null);
            // Flags of 0 make the call synchronous, so this blocks until the remote method has
            // run.
            mRemote.transact(IGuestAccountService$Stub.TRANSACTION_referToEmail, data, reply, 0);
            // Rethrows an exception the remote side wrote in place of a normal reply.
            reply.readException();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }

    }


    @Override
    public void referToSms(String phoneNumber, String message, IGuestAccountTransactionListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.guestaccounts.IGuestAccountService");

            data.writeString(phoneNumber);
            data.writeString(message);
            data.writeStrongBinder((listener != null) ? listener.asBinder() :null);
            mRemote.transact(IGuestAccountService$Stub.TRANSACTION_referToSms, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
