/*
 * Client-side proxy that turns an IIsComposingListener call into a binder transaction to a
 * listener in another process. The call writes the interface token and then the arguments in the
 * order the stub reads them. It blocks in transact until the remote side returns and rethrows any
 * exception that side reported.
 */
package android.aidl.oblafen.im;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IIsComposingListener$Stub$Proxy implements IIsComposingListener {

    private IBinder mRemote;

    IIsComposingListener$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.im.IIsComposingListener";
    }

    /**
     * Forwards an is-composing state update to the remote listener.
     */
    @Override
    public void onIsComposingUpdate(String remoteParty, String localParty, String contribution, boolean isActive) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.im.IIsComposingListener");
            _data.writeString(remoteParty);
            _data.writeString(localParty);
            _data.writeString(contribution);
            // The boolean travels as 1 or 0, and the stub treats any nonzero int as true.
            _data.writeInt(isActive ? 1 : 0);
            mRemote.transact(IIsComposingListener$Stub.TRANSACTION_onIsComposingUpdate, _data, _reply, 0);
            // Both parcels came from the Parcel pool, so the finally block returns them even when
            // transact or readException throws.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
