package android.aidl.oblafen.whiteboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IWhiteboardServiceListener
 * methods implemented by a subclass.
 */
public abstract class IWhiteboardServiceListener$Stub extends Binder implements IWhiteboardServiceListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.whiteboard.IWhiteboardServiceListener";
    static final int TRANSACTION_onWhiteboardSessionReceived = 1;

    public IWhiteboardServiceListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IWhiteboardServiceListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IWhiteboardServiceListener)) ? new IWhiteboardServiceListener$Stub$Proxy(iBinder) : (IWhiteboardServiceListener) queryLocalInterface;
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
            case TRANSACTION_onWhiteboardSessionReceived: {
                data.enforceInterface(DESCRIPTOR);
                IWhiteboardSession _arg0 = IWhiteboardSession$Stub.asInterface(data.readStrongBinder());
                onWhiteboardSessionReceived(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
