/*
 * Server-side base for IBroadworksScaListener: a Binder that decodes the single onScaChanged
 * transaction and calls the subclass's implementation. The constructor attaches this object as the
 * local interface. So asInterface returns it directly inside the same process, and it wraps
 * foreign binders in IBroadworksScaListener$Stub$Proxy.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IBroadworksScaListener$Stub extends Binder implements IBroadworksScaListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksScaListener";
    /**
     * Must match the code the proxy sends.
     */
    static final int TRANSACTION_onScaChanged = 1;

    public IBroadworksScaListener$Stub() {
        attachInterface(this, "android.aidl.oblafen.telephony.IBroadworksScaListener");
    }

    public static IBroadworksScaListener asInterface(IBinder binder) {
        if (binder == null)
            return null;
        IInterface localInterface = binder.queryLocalInterface("android.aidl.oblafen.telephony.IBroadworksScaListener");
        if ((localInterface != null) && ((localInterface instanceof IBroadworksScaListener)))
            return (IBroadworksScaListener) localInterface;
        
        return new IBroadworksScaListener$Stub$Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Stays null when the caller's flag is 0.
        ISharedCallAppearance appearance = null;
        
        switch (code) {
            default:
                return super.onTransact(code, data, reply, flags);

            case INTERFACE_TRANSACTION:
                // interface transaction: report the descriptor
                reply.writeString("android.aidl.oblafen.telephony.IBroadworksScaListener");
                return true;

            // Code 1 drops out of the switch into the handling below; all other codes have already
            // returned.
            case 1:
        }
        // Rejects a parcel whose interface token differs from this descriptor by throwing
        // SecurityException.
        data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksScaListener");
        
        // A nonzero flag means an ISharedCallAppearance follows: the proxy writes 1 and then the
        // object, or just 0 for null.
        if (data.readInt() != 0)
            appearance = ISharedCallAppearance.CREATOR.createFromParcel(data);
        
        onScaChanged(appearance);
        reply.writeNoException();
        return true;
    }
}
