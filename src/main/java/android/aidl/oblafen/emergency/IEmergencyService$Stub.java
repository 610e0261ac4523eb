package android.aidl.oblafen.emergency;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSession$Stub;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IEmergencyService
 * methods implemented by a subclass.
 */
public abstract class IEmergencyService$Stub extends Binder implements IEmergencyService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.emergency.IEmergencyService";
    static final int TRANSACTION_setListener = 1;
    static final int TRANSACTION_prepare = 2;
    static final int TRANSACTION_createEmergencyCall = 3;

    public IEmergencyService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IEmergencyService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IEmergencyService)) ? new IEmergencyService$Stub$Proxy(iBinder) : (IEmergencyService) queryLocalInterface;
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
            case TRANSACTION_setListener: {
                data.enforceInterface(DESCRIPTOR);
                IEmergencyListener _arg0 = IEmergencyListener$Stub.asInterface(data.readStrongBinder());
                setListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_prepare: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                String _arg4 = data.readString();
                prepare(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_createEmergencyCall: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                IMMTelSession _result = createEmergencyCall(_arg0);
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
