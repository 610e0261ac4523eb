package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IVideoRecorder$Stub extends Binder implements IVideoRecorder {
    private static final String DESCRIPTOR = "android.aidl.oblafen.media.IVideoRecorder";
    static final int TRANSACTION_close = 6;
    static final int TRANSACTION_isRecording = 1;
    static final int TRANSACTION_setListener = 5;
    static final int TRANSACTION_setRotationAngle = 4;
    static final int TRANSACTION_startRecording = 2;
    static final int TRANSACTION_stopRecording = 3;

    public IVideoRecorder$Stub() {
        attachInterface(this, "android.aidl.oblafen.media.IVideoRecorder");
    }

    public static IVideoRecorder asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("android.aidl.oblafen.media.IVideoRecorder");
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IVideoRecorder)) {
            return new IVideoRecorder$Stub$Proxy(iBinder);
        }
        return (IVideoRecorder) queryLocalInterface;
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        boolean isRecording;
        switch (i) {
            case 1:
                parcel.enforceInterface("android.aidl.oblafen.media.IVideoRecorder");
                isRecording = isRecording();
                parcel2.writeNoException();
                parcel2.writeInt(isRecording ? 1 : 0);
                return true;
            case 2:
                parcel.enforceInterface("android.aidl.oblafen.media.IVideoRecorder");
                startRecording(parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt());
                parcel2.writeNoException();
                return true;
            case 3:
                parcel.enforceInterface("android.aidl.oblafen.media.IVideoRecorder");
                stopRecording();
                parcel2.writeNoException();
                return true;
            case 4:
                parcel.enforceInterface("android.aidl.oblafen.media.IVideoRecorder");
                setRotationAngle(parcel.readInt(), parcel.readInt() != 0);
                parcel2.writeNoException();
                return true;
            case 5:
                parcel.enforceInterface("android.aidl.oblafen.media.IVideoRecorder");
                setListener(IVideoRecorderListener$Stub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 6:
                parcel.enforceInterface("android.aidl.oblafen.media.IVideoRecorder");
                close();
                parcel2.writeNoException();
                return true;
            case 1598968902:
                parcel2.writeString("android.aidl.oblafen.media.IVideoRecorder");
                return true;
            default:
                return super.onTransact(i, parcel, parcel2, i2);
        }
    }
}
