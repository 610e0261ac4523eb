/*
 * Server side of IVideoRecorderListener. onTransact decodes the single call, code 1, into
 * onVideoRecordingComplete, which a subclass implements. asInterface returns the local object for
 * a same-process binder and a proxy otherwise.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IVideoRecorderListener$Stub extends Binder implements IVideoRecorderListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.media.IVideoRecorderListener";
    /**
     * Must match the code the proxy sends and the literal checked in onTransact.
     */
    static final int TRANSACTION_onVideoRecordingComplete = 1;

    public IVideoRecorderListener$Stub() {
        // Registering under the descriptor lets asInterface in the same process skip the proxy.
        attachInterface(this, "android.aidl.oblafen.media.IVideoRecorderListener");
    }

    public static IVideoRecorderListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("android.aidl.oblafen.media.IVideoRecorderListener");
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IVideoRecorderListener)) {
            return new IVideoRecorderListener$Stub$Proxy(iBinder);
        }
        return (IVideoRecorderListener) queryLocalInterface;
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            switch (code) {
                // A descriptor query is answered without a token check; any other unknown code
                // falls through to Binder's default handling.
                case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString("android.aidl.oblafen.media.IVideoRecorderListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        } else {
            data.enforceInterface("android.aidl.oblafen.media.IVideoRecorderListener");
            // Reads the success flag, then the error code, in the order the proxy wrote them; any
            // nonzero flag means success.
            onVideoRecordingComplete(data.readInt() != 0, data.readInt());
            // The proxy's synchronous call returns only after this header is written, so the
            // sender waits for the callback to finish.
            reply.writeNoException();
            return true;
        }
    }
}
