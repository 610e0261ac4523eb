/*
 * Server side of IVideoRecorder: a Binder whose onTransact decodes each incoming Parcel and calls
 * the matching abstract method, which a subclass such as IVideoRecorderBinder implements.
 * asInterface lets callers use one type whether the binder lives in their process or another. Each
 * case checks the interface token, reads arguments in the order the proxy wrote them, and writes
 * the no-exception header before any result.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IVideoRecorder$Stub extends Binder implements IVideoRecorder {
    private static final String DESCRIPTOR = "android.aidl.oblafen.media.IVideoRecorder";
    /**
     * These values must stay in step with the literal codes used in the proxy and in the switch
     * below.
     */
    static final int TRANSACTION_close = 6;
    static final int TRANSACTION_isRecording = 1;
    static final int TRANSACTION_setListener = 5;
    static final int TRANSACTION_setRotationAngle = 4;
    static final int TRANSACTION_startRecording = 2;
    static final int TRANSACTION_stopRecording = 3;

    public IVideoRecorder$Stub() {
        // Registering under the descriptor lets a same-process queryLocalInterface return this
        // object directly.
        attachInterface(this, "android.aidl.oblafen.media.IVideoRecorder");
    }

    public static IVideoRecorder asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("android.aidl.oblafen.media.IVideoRecorder");
        // A local object is returned as is, so its calls are plain method calls; any other binder
        // is wrapped in a proxy.
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IVideoRecorder)) {
            return new IVideoRecorder$Stub$Proxy(iBinder);
        }
        return (IVideoRecorder) queryLocalInterface;
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean isRecording;
        switch (code) {
            case 1:
                data.enforceInterface("android.aidl.oblafen.media.IVideoRecorder");
                isRecording = isRecording();
                reply.writeNoException();
                reply.writeInt(isRecording ? 1 : 0);
                return true;
            case 2:
                data.enforceInterface("android.aidl.oblafen.media.IVideoRecorder");
                // Java evaluates arguments left to right, so fileName, folderPath, width and
                // height are read in the order the proxy wrote them.
                startRecording(data.readString(), data.readString(), data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("android.aidl.oblafen.media.IVideoRecorder");
                stopRecording();
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface("android.aidl.oblafen.media.IVideoRecorder");
                setRotationAngle(data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface("android.aidl.oblafen.media.IVideoRecorder");
                // A null binder yields a null listener.
                setListener(IVideoRecorderListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("android.aidl.oblafen.media.IVideoRecorder");
                close();
                reply.writeNoException();
                return true;
            // Answers a descriptor query without checking a token.
            case INTERFACE_TRANSACTION:
                reply.writeString("android.aidl.oblafen.media.IVideoRecorder");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
