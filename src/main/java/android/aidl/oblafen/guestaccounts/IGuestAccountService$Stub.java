/*
 * Server side of the same interface: a subclass supplies referToEmail and referToSms, and
 * onTransact sends each incoming transaction to them by code. asInterface is how callers turn a
 * raw IBinder into the interface. It returns the object itself when it lives in this process and a
 * Proxy otherwise. The codes and the read order here must stay in step with the Proxy.
 */
package android.aidl.oblafen.guestaccounts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IGuestAccountService$Stub extends Binder implements IGuestAccountService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.guestaccounts.IGuestAccountService";

    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION: referToEmail is +0 and referToSms is +1, and
     * the Proxy sends these same constants.
     */
    static final int TRANSACTION_referToEmail = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_referToSms = IBinder.FIRST_CALL_TRANSACTION + 1;

    /**
     * Construct the stub at attach it to the interface.
     */
    public IGuestAccountService$Stub() {
        // Registering the descriptor lets queryLocalInterface find this object, so same-process
        // callers skip parceling.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IGuestAccountService asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        // Non-null only when obj is a local Binder that attached this descriptor.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IGuestAccountService))) {
            return ((IGuestAccountService) iin);
        }
        return new IGuestAccountService$Stub$Proxy(obj);
    }

    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply,
                              int flags) throws RemoteException {
        switch (code) {
            // Lets a peer ask which interface this binder implements.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_referToEmail: {
                // Rejects a parcel whose interface token names a different interface.
                data.enforceInterface(DESCRIPTOR);

                String email = data.readString();
                // Holds whatever string the Proxy's referToEmail wrote second.
                String handle = data.readString();
                // A null binder gives a null listener; a remote one is wrapped in a listener Proxy
                // so callbacks travel back over binder.
                IGuestAccountTransactionListener listener = IGuestAccountTransactionListener$Stub.asInterface(data.readStrongBinder());

                this.referToEmail(email, handle, listener);
                // Reached only if the method returned; an exception it throws leaves onTransact
                // instead.
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_referToSms: {
                data.enforceInterface(DESCRIPTOR);
                String phoneNumber = data.readString();
                String message = data.readString();
                IGuestAccountTransactionListener listener = IGuestAccountTransactionListener$Stub.asInterface(data.readStrongBinder());
                this.referToSms(phoneNumber, message, listener);
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes fall to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
