package android.aidl.oblafen.provisioning;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.provisioning.ProvisioningDevice;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IProvisioningListener
 * methods implemented by a subclass.
 */
public abstract class IProvisioningListener$Stub extends Binder implements IProvisioningListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.provisioning.IProvisioningListener";
    static final int TRANSACTION_onDeviceFound = 1;
    static final int TRANSACTION_onProvisioningComplete = 2;
    static final int TRANSACTION_onProvisioningFailed = 3;
    static final int TRANSACTION_onProvisioningRequestReceived = 4;
    static final int TRANSACTION_onProvisioningRequestCanceled = 5;
    static final int TRANSACTION_onSMSProvisioningStepChanged = 6;

    public IProvisioningListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IProvisioningListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IProvisioningListener)) ? new IProvisioningListener$Stub$Proxy(iBinder) : (IProvisioningListener) queryLocalInterface;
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
            case TRANSACTION_onDeviceFound: {
                data.enforceInterface(DESCRIPTOR);
                onDeviceFound();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onProvisioningComplete: {
                data.enforceInterface(DESCRIPTOR);
                onProvisioningComplete();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onProvisioningFailed: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onProvisioningFailed(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onProvisioningRequestReceived: {
                data.enforceInterface(DESCRIPTOR);
                ProvisioningDevice _arg0 = data.readInt() != 0 ? ProvisioningDevice.CREATOR.createFromParcel(data) : null;
                onProvisioningRequestReceived(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onProvisioningRequestCanceled: {
                data.enforceInterface(DESCRIPTOR);
                ProvisioningDevice _arg0 = data.readInt() != 0 ? ProvisioningDevice.CREATOR.createFromParcel(data) : null;
                onProvisioningRequestCanceled(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSMSProvisioningStepChanged: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onSMSProvisioningStepChanged(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
