package android.aidl.oblafen.ft;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IFileTransferSessionListener
 * methods implemented by a subclass.
 */
public abstract class IFileTransferSessionListener$Stub extends Binder implements IFileTransferSessionListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.ft.IFileTransferSessionListener";
    static final int TRANSACTION_onFileTransferStateChanged = 1;
    static final int TRANSACTION_onFileTransferProgress = 2;
    static final int TRANSACTION_onFileTransferTerminated = 3;

    public IFileTransferSessionListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IFileTransferSessionListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IFileTransferSessionListener)) ? new IFileTransferSessionListener$Stub$Proxy(iBinder) : (IFileTransferSessionListener) queryLocalInterface;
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
            case TRANSACTION_onFileTransferStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onFileTransferStateChanged(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFileTransferProgress: {
                data.enforceInterface(DESCRIPTOR);
                long _arg0 = data.readLong();
                long _arg1 = data.readLong();
                onFileTransferProgress(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFileTransferTerminated: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                int _arg1 = data.readInt();
                String _arg2 = data.readString();
                onFileTransferTerminated(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
