/*
 * Server-side base for IIsComposingListener: a subclass supplies onIsComposingUpdate, and
 * onTransact unpacks incoming calls and dispatches them to it. asInterface gives a holder of an
 * IBinder the local object directly when the binder lives in the same process, or a proxy
 * otherwise.
 */
package android.aidl.oblafen.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IIsComposingListener$Stub extends Binder implements IIsComposingListener {

    private static final String DESCRIPTOR = "android.aidl.oblafen.im.IIsComposingListener";

    public IIsComposingListener$Stub () {
        attachInterface(this, DESCRIPTOR);
    }

    public static IIsComposingListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
        // queryLocalInterface returns the object attached in the constructor only when the binder
        // is local, so same-process calls skip parcelling entirely.
        if (localInterface != null && localInterface instanceof IIsComposingListener) {
            return (IIsComposingListener) localInterface;
        }
        return new IIsComposingListener$Stub$Proxy(obj);
    }

    static final int TRANSACTION_onIsComposingUpdate = IBinder.FIRST_CALL_TRANSACTION;
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onIsComposingUpdate: {
                // Rejects a transaction whose interface token differs. The reads below must match
                // the proxy's write order: three strings, then an int.
                data.enforceInterface(DESCRIPTOR);
                String remoteParty = data.readString();
                String localParty = data.readString();
                String contribution = data.readString();
                boolean isActive = (0 != data.readInt());
                onIsComposingUpdate(remoteParty, localParty, contribution, isActive);
                // Marks the reply as exception-free, which is what the proxy's readException
                // checks before returning.
                reply.writeNoException();
                return true;
            }
            default:
                // Codes the switch does not handle go to Binder's own handling of transaction
                // codes.
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
