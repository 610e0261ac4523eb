package android.aidl.oblafen;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.utils.ClientVersion;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IOblafenImsSDK
 * methods implemented by a subclass.
 */
public abstract class IOblafenImsSDK$Stub extends Binder implements IOblafenImsSDK {
    private static final String DESCRIPTOR = "android.aidl.oblafen.IOblafenImsSDK";
    static final int TRANSACTION_getServiceState = 1;
    static final int TRANSACTION_getStartupFaultInfo = 2;
    static final int TRANSACTION_isStubMode = 3;
    static final int TRANSACTION_getOblafenClient = 4;
    static final int TRANSACTION_addListener = 5;
    static final int TRANSACTION_removeListener = 6;
    static final int TRANSACTION_getProvisioningFaultId = 7;
    static final int TRANSACTION_getProvisioningFaultInfo = 8;
    static final int TRANSACTION_getRegistrationFaultId = 9;
    static final int TRANSACTION_getRegistrationFaultInfo = 10;
    static final int TRANSACTION_getStartupFaultId = 11;
    static final int TRANSACTION_isProvisioned = 12;
    static final int TRANSACTION_isRegistered = 13;
    static final int TRANSACTION_isStartupComplete = 14;
    static final int TRANSACTION_getProvisioningErrorMessage = 15;
    static final int TRANSACTION_getProvisioningErrorTitle = 16;
    static final int TRANSACTION_isServiceReady = 17;
    static final int TRANSACTION_getClientVersion = 18;
    static final int TRANSACTION_retryProvisioning = 19;
    static final int TRANSACTION_retryRegistration = 20;
    static final int TRANSACTION_getProvisioningDebugErrorCode = 21;
    static final int TRANSACTION_getRegistrationDebugErrorCode = 22;
    static final int TRANSACTION_triggerRegistration = 23;
    static final int TRANSACTION_triggerUnregistration = 24;
    static final int TRANSACTION_restartProvisioningWithUrl = 25;
    static final int TRANSACTION_retryStartup = 26;
    static final int TRANSACTION_deprovision = 27;
    static final int TRANSACTION_startAppForeground = 28;
    static final int TRANSACTION_stopAppForeground = 29;

    public IOblafenImsSDK$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IOblafenImsSDK asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IOblafenImsSDK)) ? new IOblafenImsSDK$Stub$Proxy(iBinder) : (IOblafenImsSDK) queryLocalInterface;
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
            case TRANSACTION_getServiceState: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getServiceState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getStartupFaultInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getStartupFaultInfo();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_isStubMode: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isStubMode();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getOblafenClient: {
                data.enforceInterface(DESCRIPTOR);
                IOblafenClient _result = getOblafenClient();
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_addListener: {
                data.enforceInterface(DESCRIPTOR);
                IOblafenImsSDKListener _arg0 = IOblafenImsSDKListenerStub.asInterface(data.readStrongBinder());
                addListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeListener: {
                data.enforceInterface(DESCRIPTOR);
                IOblafenImsSDKListener _arg0 = IOblafenImsSDKListenerStub.asInterface(data.readStrongBinder());
                removeListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getProvisioningFaultId: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getProvisioningFaultId();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getProvisioningFaultInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getProvisioningFaultInfo();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getRegistrationFaultId: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getRegistrationFaultId();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getRegistrationFaultInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getRegistrationFaultInfo();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getStartupFaultId: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getStartupFaultId();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_isProvisioned: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isProvisioned();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isRegistered: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isRegistered();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isStartupComplete: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isStartupComplete();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getProvisioningErrorMessage: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getProvisioningErrorMessage();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getProvisioningErrorTitle: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getProvisioningErrorTitle();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_isServiceReady: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isServiceReady();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getClientVersion: {
                data.enforceInterface(DESCRIPTOR);
                ClientVersion _result = getClientVersion();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_retryProvisioning: {
                data.enforceInterface(DESCRIPTOR);
                retryProvisioning();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_retryRegistration: {
                data.enforceInterface(DESCRIPTOR);
                retryRegistration();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getProvisioningDebugErrorCode: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getProvisioningDebugErrorCode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getRegistrationDebugErrorCode: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getRegistrationDebugErrorCode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_triggerRegistration: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = triggerRegistration();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_triggerUnregistration: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = triggerUnregistration();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_restartProvisioningWithUrl: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                restartProvisioningWithUrl(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_retryStartup: {
                data.enforceInterface(DESCRIPTOR);
                retryStartup();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_deprovision: {
                data.enforceInterface(DESCRIPTOR);
                deprovision();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_startAppForeground: {
                data.enforceInterface(DESCRIPTOR);
                Notification _arg0 = data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null;
                startAppForeground(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopAppForeground: {
                data.enforceInterface(DESCRIPTOR);
                stopAppForeground();
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
