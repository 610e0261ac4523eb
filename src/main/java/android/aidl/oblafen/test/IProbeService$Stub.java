package android.aidl.oblafen.test;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IProbeService
 * methods implemented by a subclass.
 */
public abstract class IProbeService$Stub extends Binder implements IProbeService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.test.IProbeService";
    static final int TRANSACTION_getJsonTestResults = 1;
    static final int TRANSACTION_parseXMLtest = 2;
    static final int TRANSACTION_getXMLFilePath = 3;
    static final int TRANSACTION_getXMLFileName = 4;
    static final int TRANSACTION_isTestDone = 5;
    static final int TRANSACTION_isTestAborted = 6;
    static final int TRANSACTION_isTestRunning = 7;
    static final int TRANSACTION_isTestClosed = 8;
    static final int TRANSACTION_stopTestCaseExecution = 9;
    static final int TRANSACTION_closeTestCase = 10;
    static final int TRANSACTION_enableTestMode = 11;
    static final int TRANSACTION_disableTestMode = 12;
    static final int TRANSACTION_isTestModeEnable = 13;

    public IProbeService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IProbeService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IProbeService)) ? new IProbeService$Stub$Proxy(iBinder) : (IProbeService) queryLocalInterface;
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
            case TRANSACTION_getJsonTestResults: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = getJsonTestResults();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_parseXMLtest: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String[] _result = parseXMLtest(_arg0);
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getXMLFilePath: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getXMLFilePath();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getXMLFileName: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getXMLFileName();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_isTestDone: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isTestDone();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isTestAborted: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isTestAborted();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isTestRunning: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isTestRunning();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isTestClosed: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isTestClosed();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_stopTestCaseExecution: {
                data.enforceInterface(DESCRIPTOR);
                stopTestCaseExecution();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_closeTestCase: {
                data.enforceInterface(DESCRIPTOR);
                closeTestCase();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_enableTestMode: {
                data.enforceInterface(DESCRIPTOR);
                enableTestMode();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_disableTestMode: {
                data.enforceInterface(DESCRIPTOR);
                disableTestMode();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isTestModeEnable: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isTestModeEnable();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
