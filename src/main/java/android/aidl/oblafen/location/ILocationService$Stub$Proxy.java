/*
 * Client-side proxy for ILocationService that fetches the last location from the remote service in
 * one blocking binder transaction.
 */
package android.aidl.oblafen.location;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ILocationService$Stub$Proxy implements ILocationService {

    private IBinder mRemote;

    ILocationService$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.location.ILocationService";
    }

    /**
     * Gets the last reported device location.
     */
    @Override
    public Location getLastLocation() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.location.ILocationService");
            mRemote.transact(ILocationService$Stub.TRANSACTION_getLastLocation, _data, _reply, 0);
            // Any exception the remote side reported is rethrown here before the reply body is
            // read.
            _reply.readException();
            // The stub writes 1 followed by the parcelled Location, or just 0 when it has none, so
            // a 0 here yields null.
            return (0 != _reply.readInt()) ? Location.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
