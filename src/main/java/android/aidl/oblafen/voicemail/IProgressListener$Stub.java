package android.aidl.oblafen.voicemail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IProgressListener
 * methods implemented by a subclass.
 */
public abstract class IProgressListener$Stub extends Binder implements IProgressListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.voicemail.IProgressListener";
    static final int TRANSACTION_onTransferProgress = 1;
    static final int TRANSACTION_onTransferComplete = 2;

    public IProgressListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IProgressListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IProgressListener)) ? new IProgressListener$Stub$Proxy(iBinder) : (IProgressListener) queryLocalInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onTransferProgress: {
                data.enforceInterface(DESCRIPTOR);
                long _arg0 = data.readLong();
                long _arg1 = data.readLong();
                onTransferProgress(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onTransferComplete: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                onTransferComplete(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
