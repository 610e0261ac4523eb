/*
 * Server-side base for IBroadworksSca: a Binder that decodes incoming transactions, calls the
 * interface method a subclass implements, and encodes the result into the reply. The constructor
 * registers this object as the local interface for the descriptor. That lets asInterface hand back
 * the object itself to callers in the same process instead of a proxy. Transaction codes 1 to 5
 * must agree with IBroadworksSca$Stub$Proxy, which sends them.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IBroadworksSca$Stub extends Binder implements IBroadworksSca {
    private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksSca";
    /**
     * Codes shared with the proxy; changing one breaks every client that still sends the old
     * value.
     */
    static final int TRANSACTION_addScaListener = 1;
    static final int TRANSACTION_bargeOrRetrieveCall = 4;
    static final int TRANSACTION_getCurrentAppearance = 3;
    static final int TRANSACTION_getScaLineIndex = 5;
    static final int TRANSACTION_removeListener = 2;

    public IBroadworksSca$Stub() {
        attachInterface(this, "android.aidl.oblafen.telephony.IBroadworksSca");
    }

    /**
     * Returns null for a null binder, the local implementation when the binder lives in this
     * process, or a new proxy for a remote binder.
     */
    public static IBroadworksSca asInterface(IBinder binder) {
        if (binder == null)
            return null;
        IInterface localInterface = binder.queryLocalInterface("android.aidl.oblafen.telephony.IBroadworksSca");
        if ((localInterface != null) && ((localInterface instanceof IBroadworksSca)))
            return (IBroadworksSca) localInterface;
        return new IBroadworksSca$Stub$Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        ISharedCallAppearance appearance;
        IMMTelSession session;
        int lineIndex;

        switch (code) {
            default:
                // Unknown codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);

            case INTERFACE_TRANSACTION:
                // interface transaction: report the descriptor
                reply.writeString("android.aidl.oblafen.telephony.IBroadworksSca");
                return true;

            case 1:
                // Throws SecurityException if the caller wrote a different interface token.
                data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksSca");
                addScaListener(IBroadworksScaListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

            case 2:
                data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksSca");
                removeListener(IBroadworksScaListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

            case 3:
                data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksSca");
                appearance = getCurrentAppearance();
                reply.writeNoException();
                // Writes 1 and then the parcelable, or just 0 for null, matching the flag the
                // proxy reads in getCurrentAppearance.
                if (appearance != null) {
                    reply.writeInt(1);
                    // The return-value flag tells the parcelable it is being written as a call
                    // result, so it may release resources it no longer needs.
                    appearance.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;

            case 4:
                data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksSca");
                session = bargeOrRetrieveCall(data.readString(), data.readInt());
                reply.writeNoException();
                IBinder sessionBinder = null;
                if (session != null)
                    sessionBinder = session.asBinder();
                reply.writeStrongBinder(sessionBinder);
                return true;

            // Code 5 leaves the switch and reaches the getScaLineIndex handling below; every other
            // code has already returned.
            case 5:
        }
        data.enforceInterface("android.aidl.oblafen.telephony.IBroadworksSca");
        // Reads only the URI string, matching the proxy's single writeString.
        lineIndex = getScaLineIndex(data.readString());
        reply.writeNoException();
        reply.writeInt(lineIndex);
        return true;
    }
}
