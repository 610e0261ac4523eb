/*
 * Server-side dispatcher for frame handlers. A subclass supplies the six methods, and onTransact
 * decodes each parcel written by the proxy, calls the method and writes the reply. asInterface
 * returns the local object within one process and a proxy otherwise, based on the descriptor
 * attached in the constructor.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;

public abstract class IVideoFrameHandler$Stub extends Binder implements IVideoFrameHandler {
    private static final String DESCRIPTOR = "android.aidl.oblafen.media.IVideoFrameHandler";
    static final int TRANSACTION_init = 1;
    static final int TRANSACTION_onVideoFrame = 5;
    static final int TRANSACTION_onVideoFrameReady = 4;
    static final int TRANSACTION_release = 6;
    static final int TRANSACTION_setMemfile = 2;
    static final int TRANSACTION_setMemfileBySharedMemory = 3;

    public IVideoFrameHandler$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public IBinder asBinder() {
        return this;
    }

    public static IVideoFrameHandler asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof IVideoFrameHandler)) {
            return new IVideoFrameHandler$Stub$Proxy(obj);
        }
        return (IVideoFrameHandler) iin;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Starts as true and is cleared only in case 5, when the sent flag is 0.
        boolean autofocus = true;
        boolean _arg0;
        int _result;
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the three ints and the string are
                // read as width, height, stride and format, the same order the proxy writes them.
                init(data.readInt(), data.readInt(), data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            case 2:
                ParcelFileDescriptor memFile;
                data.enforceInterface(DESCRIPTOR);
                // The leading int tells whether a descriptor follows, and the descriptor is
                // rebuilt only when it is non-zero. The size is read afterwards, so the flag must
                // be consumed even for null.
                if (data.readInt() != 0) {
                    memFile = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                } else {
                    memFile = null;
                }
                setMemfile(memFile, data.readInt());
                reply.writeNoException();
                return true;
            case 3:
                SharedMemory sharedMemory;
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    sharedMemory = SharedMemory.CREATOR.createFromParcel(data);
                } else {
                    sharedMemory = null;
                }
                setMemfileBySharedMemory(sharedMemory);
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _arg0 = true;
                } else {
                    _arg0 = false;
                }
                // The boolean result is sent as 1 or 0 after writeNoException. The proxy reads it
                // only if no exception was reported.
                _result = onVideoFrameReady(_arg0, data.readInt(), data.readInt()) ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                // The byte array is read first because the proxy writes it before the flag,
                // orientation and length.
                byte[] frameData = data.createByteArray();
                if (data.readInt() == 0) {
                    autofocus = false;
                }
                _result = onVideoFrame(frameData, autofocus, data.readInt(), data.readInt()) ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                release();
                reply.writeNoException();
                return true;
            case INTERFACE_TRANSACTION:
                // interface descriptor query
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Codes not listed fall through to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
