/*
 * Server-side base for ILocationService, where a subclass supplies getLastLocation. onTransact
 * checks the interface token, calls that method and writes the result to the reply, while
 * asInterface returns the local object for same-process binders and wraps a remote one in the
 * proxy.
 */
package android.aidl.oblafen.location;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ILocationService$Stub extends Binder implements ILocationService {

    private static final String DESCRIPTOR = "android.aidl.oblafen.location.ILocationService";

    public ILocationService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static ILocationService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof ILocationService) {
            return (ILocationService) localInterface;
        }
        return new ILocationService$Stub$Proxy(obj);
    }

    /**
     * This is the only call code, and the proxy sends the same constant, so both sides must stay
     * aligned if methods are added.
     */
    static final int TRANSACTION_getLastLocation = IBinder.FIRST_CALL_TRANSACTION;

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getLastLocation: {
                data.enforceInterface(DESCRIPTOR);
                Location result = this.getLastLocation();
                reply.writeNoException();
                // The leading int lets the proxy tell null apart from a parcelled Location: null
                // writes only 0.
                if (result != null) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE tells the Location that it is being written as
                    // a return value.
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        }
        // Codes that no case matches reach Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
