package android.aidl.oblafen.webgw;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IWebGatewayService call into a Binder transaction; argument
 * order and transaction codes must match the switch in IWebGatewayService$Stub.onTransact exactly.
 */
class IWebGatewayService$Stub$Proxy implements IWebGatewayService {
    private IBinder mRemote;

    IWebGatewayService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.webgw.IWebGatewayService";
    }
}
