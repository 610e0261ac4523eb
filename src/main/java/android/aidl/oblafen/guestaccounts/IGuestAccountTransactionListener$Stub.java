/*
 * Receiving side of the listener callback: a subclass implements onReferSent, and onTransact
 * unpacks the flag and status sent by the listener Proxy and invokes it. asInterface turns an
 * IBinder read from a parcel back into a listener. It gives null for a null binder, the object
 * itself when it is in this process, and a Proxy otherwise.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IGuestAccountTransactionListener$Stub extends Binder implements IGuestAccountTransactionListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.guestaccounts.IGuestAccountTransactionListener";
    /**
     * The only call code; the listener Proxy sends this same constant.
     */
    static final int TRANSACTION_onReferSent = IBinder.FIRST_CALL_TRANSACTION;

    /**
     * Construct the stub at attach it to the interface.
     */
    public IGuestAccountTransactionListener$Stub() {
        // Attaching the descriptor lets asInterface return this object directly to same-process
        // callers.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IGuestAccountTransactionListener asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IGuestAccountTransactionListener))) {
            return ((IGuestAccountTransactionListener) iin);
        }
        return new IGuestAccountTransactionListener$Stub$Proxy(obj);
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply,
                              int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_onReferSent: {
                data.enforceInterface(DESCRIPTOR);
                // Any non-zero int counts as true, e.g. the 1 the Proxy writes for true.
                boolean success = (0 != data.readInt());
                String status = data.readString();
                this.onReferSent(success, status);
                // Written only after onReferSent returns; the Proxy's readException then finds no
                // error.
                reply.writeNoException();
                return true;
            }
        }
        // Other codes go to Binder's default handling, which returns false for codes it does not
        // know.
        return super.onTransact(code, data, reply, flags);
    }

}
