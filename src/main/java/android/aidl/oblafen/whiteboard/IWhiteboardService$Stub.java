package android.aidl.oblafen.whiteboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IWhiteboardService
 * methods implemented by a subclass.
 */
public abstract class IWhiteboardService$Stub extends Binder implements IWhiteboardService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.whiteboard.IWhiteboardService";
    static final int TRANSACTION_createSession = 1;
    static final int TRANSACTION_getSession = 2;
    static final int TRANSACTION_addListener = 3;
    static final int TRANSACTION_removeListener = 4;

    public IWhiteboardService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IWhiteboardService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IWhiteboardService)) ? new IWhiteboardService$Stub$Proxy(iBinder) : (IWhiteboardService) queryLocalInterface;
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
            case TRANSACTION_createSession: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                IWhiteboardSession _result = createSession(_arg0);
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getSession: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                IWhiteboardSession _result = getSession(_arg0);
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_addListener: {
                data.enforceInterface(DESCRIPTOR);
                IWhiteboardServiceListener _arg0 = IWhiteboardServiceListener$Stub.asInterface(data.readStrongBinder());
                addListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeListener: {
                data.enforceInterface(DESCRIPTOR);
                IWhiteboardServiceListener _arg0 = IWhiteboardServiceListener$Stub.asInterface(data.readStrongBinder());
                removeListener(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
