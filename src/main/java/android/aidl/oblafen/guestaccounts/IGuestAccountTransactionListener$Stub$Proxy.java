/*
 * Sends the onReferSent callback across processes. The flag and status string are written under
 * the listener's single transaction code, and the call blocks until the far side replies. Any
 * exception recorded there is rethrown.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IGuestAccountTransactionListener$Stub$Proxy implements IGuestAccountTransactionListener {
    private IBinder mRemote;

    IGuestAccountTransactionListener$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.guestaccounts.IGuestAccountTransactionListener";
    }

    @Override
    public void onReferSent(boolean success, String status) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.guestaccounts.IGuestAccountTransactionListener");

            // Booleans travel as ints: true is written as 1 and false as 0; the stub reads any
            // non-zero value as true.
            data.writeInt((success) ? 1 : 0);
            data.writeString(status);
            mRemote.transact(IGuestAccountTransactionListener$Stub.TRANSACTION_onReferSent, data, reply, 0);
            reply.readException();
        } finally {
            // Recycled in finally so a failed transact still returns both pooled parcels.
            reply.recycle();
            data.recycle();
        }
    }
}
