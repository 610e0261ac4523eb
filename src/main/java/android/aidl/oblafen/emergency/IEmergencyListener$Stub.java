package android.aidl.oblafen.emergency;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IEmergencyListener
 * methods implemented by a subclass.
 */
public abstract class IEmergencyListener$Stub extends Binder implements IEmergencyListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.emergency.IEmergencyListener";
    static final int TRANSACTION_onEmergencyService = 1;
    static final int TRANSACTION_onError = 2;

    public IEmergencyListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IEmergencyListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IEmergencyListener)) ? new IEmergencyListener$Stub$Proxy(iBinder) : (IEmergencyListener) queryLocalInterface;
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
            case TRANSACTION_onEmergencyService: {
                data.enforceInterface(DESCRIPTOR);
                onEmergencyService();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onError: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                onError(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
