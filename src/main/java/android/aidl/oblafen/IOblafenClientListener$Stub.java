package android.aidl.oblafen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IOblafenClientListener
 * methods implemented by a subclass.
 */
public abstract class IOblafenClientListener$Stub extends Binder implements IOblafenClientListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.IOblafenClientListener";
    static final int TRANSACTION_onOmaReconfiguredComplete = 1;
    static final int TRANSACTION_onForceUpgrade = 2;
    static final int TRANSACTION_onRegInfoEvent = 3;

    public IOblafenClientListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IOblafenClientListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IOblafenClientListener)) ? new IOblafenClientListener$Stub$Proxy(iBinder) : (IOblafenClientListener) queryLocalInterface;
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
            case TRANSACTION_onOmaReconfiguredComplete: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onOmaReconfiguredComplete(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onForceUpgrade: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                onForceUpgrade(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onRegInfoEvent: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                onRegInfoEvent(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
