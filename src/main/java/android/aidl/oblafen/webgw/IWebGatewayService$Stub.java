package android.aidl.oblafen.webgw;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IWebGatewayService
 * methods implemented by a subclass.
 */
public abstract class IWebGatewayService$Stub extends Binder implements IWebGatewayService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.webgw.IWebGatewayService";

    public IWebGatewayService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IWebGatewayService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IWebGatewayService)) ? new IWebGatewayService$Stub$Proxy(iBinder) : (IWebGatewayService) queryLocalInterface;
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
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
