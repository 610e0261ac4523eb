package android.aidl.oblafen.ft;

import android.aidl.oblafen.IOblafenResult;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IFileTransferService
 * methods implemented by a subclass.
 */
public abstract class IFileTransferService$Stub extends Binder implements IFileTransferService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.ft.IFileTransferService";
    static final int TRANSACTION_addListener = 1;
    static final int TRANSACTION_sendFile = 2;
    static final int TRANSACTION_getFileTransferSession = 3;
    static final int TRANSACTION_getOngoingFileTransferSessionIds = 4;

    public IFileTransferService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IFileTransferService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IFileTransferService)) ? new IFileTransferService$Stub$Proxy(iBinder) : (IFileTransferService) queryLocalInterface;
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
            case TRANSACTION_addListener: {
                data.enforceInterface(DESCRIPTOR);
                IFileTransferListener _arg0 = IFileTransferListener$Stub.asInterface(data.readStrongBinder());
                addListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendFile: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                boolean _arg2 = data.readInt() != 0;
                IOblafenResult _result = sendFile(_arg0, _arg1, _arg2);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getFileTransferSession: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                IFileTransferSession _result = getFileTransferSession(_arg0);
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getOngoingFileTransferSessionIds: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getOngoingFileTransferSessionIds();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
