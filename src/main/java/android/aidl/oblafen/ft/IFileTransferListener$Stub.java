package android.aidl.oblafen.ft;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IFileTransferListener
 * methods implemented by a subclass.
 */
public abstract class IFileTransferListener$Stub extends Binder implements IFileTransferListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.ft.IFileTransferListener";
    static final int TRANSACTION_onIncomingFileTransfer = 1;

    public IFileTransferListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IFileTransferListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IFileTransferListener)) ? new IFileTransferListener$Stub$Proxy(iBinder) : (IFileTransferListener) queryLocalInterface;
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
            case TRANSACTION_onIncomingFileTransfer: {
                data.enforceInterface(DESCRIPTOR);
                IFileTransferSession _arg0 = IFileTransferSession$Stub.asInterface(data.readStrongBinder());
                onIncomingFileTransfer(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
