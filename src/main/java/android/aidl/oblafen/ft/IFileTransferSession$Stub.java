package android.aidl.oblafen.ft;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IFileTransferSession
 * methods implemented by a subclass.
 */
public abstract class IFileTransferSession$Stub extends Binder implements IFileTransferSession {
    private static final String DESCRIPTOR = "android.aidl.oblafen.ft.IFileTransferSession";
    static final int TRANSACTION_accept = 1;
    static final int TRANSACTION_setDestinationFile = 2;
    static final int TRANSACTION_getFilename = 3;
    static final int TRANSACTION_getFilepath = 4;
    static final int TRANSACTION_getFilesize = 5;
    static final int TRANSACTION_getId = 6;
    static final int TRANSACTION_getRemoteUri = 7;
    static final int TRANSACTION_getRemoteDisplayName = 8;
    static final int TRANSACTION_getState = 9;
    static final int TRANSACTION_getTransferredSize = 10;
    static final int TRANSACTION_isIncoming = 11;
    static final int TRANSACTION_isSuccessful = 12;
    static final int TRANSACTION_isImageShare = 13;
    static final int TRANSACTION_leave = 14;
    static final int TRANSACTION_reject = 15;
    static final int TRANSACTION_setFileTransferListener = 16;

    public IFileTransferSession$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IFileTransferSession asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IFileTransferSession)) ? new IFileTransferSession$Stub$Proxy(iBinder) : (IFileTransferSession) queryLocalInterface;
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
            case TRANSACTION_accept: {
                data.enforceInterface(DESCRIPTOR);
                accept();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setDestinationFile: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                setDestinationFile(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getFilename: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getFilename();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getFilepath: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getFilepath();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getFilesize: {
                data.enforceInterface(DESCRIPTOR);
                long _result = getFilesize();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_getId: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getId();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getRemoteUri: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getRemoteUri();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getRemoteDisplayName: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getRemoteDisplayName();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getState: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getTransferredSize: {
                data.enforceInterface(DESCRIPTOR);
                long _result = getTransferredSize();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_isIncoming: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isIncoming();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isSuccessful: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isSuccessful();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isImageShare: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isImageShare();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_leave: {
                data.enforceInterface(DESCRIPTOR);
                leave();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_reject: {
                data.enforceInterface(DESCRIPTOR);
                reject();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setFileTransferListener: {
                data.enforceInterface(DESCRIPTOR);
                IFileTransferSessionListener _arg0 = IFileTransferSessionListener$Stub.asInterface(data.readStrongBinder());
                setFileTransferListener(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
