package android.aidl.oblafen.provisioning;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.provisioning.ProvisioningDevice;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IProvisioningManager
 * methods implemented by a subclass.
 */
public abstract class IProvisioningManager$Stub extends Binder implements IProvisioningManager {
    private static final String DESCRIPTOR = "android.aidl.oblafen.provisioning.IProvisioningManager";
    static final int TRANSACTION_addListener = 1;
    static final int TRANSACTION_removeListener = 2;
    static final int TRANSACTION_startDiscovery = 3;
    static final int TRANSACTION_stopDiscovery = 4;
    static final int TRANSACTION_isDiscoveryOngoing = 5;
    static final int TRANSACTION_getDevicesInRange = 6;
    static final int TRANSACTION_startProvisioning = 7;
    static final int TRANSACTION_startListening = 8;
    static final int TRANSACTION_stopListening = 9;
    static final int TRANSACTION_getProvisioningRequest = 10;
    static final int TRANSACTION_acceptProvisioningRequest = 11;
    static final int TRANSACTION_rejectProvisioningRequest = 12;
    static final int TRANSACTION_getSMSProvisioningStep = 13;
    static final int TRANSACTION_getCountyNames = 14;
    static final int TRANSACTION_getCountryCodes = 15;
    static final int TRANSACTION_getCountryIndex = 16;
    static final int TRANSACTION_supplySMSProvisioningNumber = 17;
    static final int TRANSACTION_supplySMSProvisioningOTP = 18;
    static final int TRANSACTION_isListening = 19;

    public IProvisioningManager$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IProvisioningManager asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IProvisioningManager)) ? new IProvisioningManager$Stub$Proxy(iBinder) : (IProvisioningManager) queryLocalInterface;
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
                IProvisioningListener _arg0 = IProvisioningListener$Stub.asInterface(data.readStrongBinder());
                addListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeListener: {
                data.enforceInterface(DESCRIPTOR);
                IProvisioningListener _arg0 = IProvisioningListener$Stub.asInterface(data.readStrongBinder());
                removeListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_startDiscovery: {
                data.enforceInterface(DESCRIPTOR);
                startDiscovery();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopDiscovery: {
                data.enforceInterface(DESCRIPTOR);
                stopDiscovery();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isDiscoveryOngoing: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isDiscoveryOngoing();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getDevicesInRange: {
                data.enforceInterface(DESCRIPTOR);
                List<ProvisioningDevice> _result = getDevicesInRange();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_startProvisioning: {
                data.enforceInterface(DESCRIPTOR);
                ProvisioningDevice _arg0 = data.readInt() != 0 ? ProvisioningDevice.CREATOR.createFromParcel(data) : null;
                startProvisioning(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_startListening: {
                data.enforceInterface(DESCRIPTOR);
                startListening();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopListening: {
                data.enforceInterface(DESCRIPTOR);
                stopListening();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getProvisioningRequest: {
                data.enforceInterface(DESCRIPTOR);
                ProvisioningDevice _result = getProvisioningRequest();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_acceptProvisioningRequest: {
                data.enforceInterface(DESCRIPTOR);
                ProvisioningDevice _arg0 = data.readInt() != 0 ? ProvisioningDevice.CREATOR.createFromParcel(data) : null;
                acceptProvisioningRequest(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_rejectProvisioningRequest: {
                data.enforceInterface(DESCRIPTOR);
                ProvisioningDevice _arg0 = data.readInt() != 0 ? ProvisioningDevice.CREATOR.createFromParcel(data) : null;
                rejectProvisioningRequest(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getSMSProvisioningStep: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getSMSProvisioningStep();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getCountyNames: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getCountyNames();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getCountryCodes: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getCountryCodes();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getCountryIndex: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getCountryIndex();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_supplySMSProvisioningNumber: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                supplySMSProvisioningNumber(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_supplySMSProvisioningOTP: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                supplySMSProvisioningOTP(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isListening: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isListening();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
