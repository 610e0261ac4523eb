/*
 * Service-side dispatcher for IMediaService. A concrete subclass supplies the four methods, and
 * onTransact decodes each incoming Parcel, calls the matching method and writes the result back.
 * The constructor registers the object under DESCRIPTOR, so asInterface can hand back the object
 * itself within the same process instead of a proxy.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMediaService$Stub extends Binder implements IMediaService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.media.IMediaService";
    static final int TRANSACTION_createNewVideoInFrameHandler = 1;
    static final int TRANSACTION_getNewVideoRecorder = 4;
    static final int TRANSACTION_getRecommendedVideoResolution = 3;
    static final int TRANSACTION_setNewVideoOutFrameHandler = 2;

    public IMediaService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public IBinder asBinder() {
        return this;
    }

    public static IMediaService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // queryLocalInterface finds the object attached in the constructor only when the binder
        // lives in this process. For a binder from another process, a Proxy is built that forwards
        // each call through transact.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof IMediaService)) {
            return new IMediaService$Stub$Proxy(obj);
        }
        return (IMediaService) iin;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        IBinder _arg0 = null;
        switch (code) {
            case 1:
                // enforceInterface checks the token the proxy wrote first. The reply must start
                // with writeNoException, because the proxy calls readException before it reads the
                // result.
                data.enforceInterface(DESCRIPTOR);
                IVideoFrameHandler _result = createNewVideoInFrameHandler(data.readInt() != 0);
                reply.writeNoException();
                // A null handler is written as a null binder, which the client turns back into
                // null.
                if (_result != null) {
                    _arg0 = _result.asBinder();
                }
                reply.writeStrongBinder(_arg0);
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                setNewVideoOutFrameHandler(IVideoFrameHandler$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                String resolution = getRecommendedVideoResolution();
                reply.writeNoException();
                reply.writeString(resolution);
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                IVideoRecorder recorder = getNewVideoRecorder();
                reply.writeNoException();
                if (recorder != null) {
                    _arg0 = recorder.asBinder();
                }
                reply.writeStrongBinder(_arg0);
                return true;
            case INTERFACE_TRANSACTION:
                // interface descriptor query
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
