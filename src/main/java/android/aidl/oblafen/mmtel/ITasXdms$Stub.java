package android.aidl.oblafen.mmtel;

import android.aidl.oblafen.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.mmtel.TasCDIVRule;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract ITasXdms
 * methods implemented by a subclass.
 */
public abstract class ITasXdms$Stub extends Binder implements ITasXdms {
    private static final String DESCRIPTOR = "android.aidl.oblafen.mmtel.ITasXdms";
    static final int TRANSACTION_fetchDoc = 1;
    static final int TRANSACTION_getCDIVRules = 2;
    static final int TRANSACTION_getCDIVRuleByType = 3;
    static final int TRANSACTION_addCDIVRule = 4;
    static final int TRANSACTION_removeCDIVRule = 5;
    static final int TRANSACTION_removeCDIVRuleId = 6;
    static final int TRANSACTION_removeCDIVUnknowns = 7;
    static final int TRANSACTION_configureBAIC = 8;
    static final int TRANSACTION_configureBOIC = 9;
    static final int TRANSACTION_configureBAOC = 10;
    static final int TRANSACTION_configureTIR = 11;
    static final int TRANSACTION_configureOIP = 12;
    static final int TRANSACTION_configureTIP = 13;
    static final int TRANSACTION_configureOIR = 14;
    static final int TRANSACTION_getBAIC = 15;
    static final int TRANSACTION_getBOIC = 16;
    static final int TRANSACTION_getBAOC = 17;
    static final int TRANSACTION_getTIR = 18;
    static final int TRANSACTION_getOIP = 19;
    static final int TRANSACTION_getTIP = 20;
    static final int TRANSACTION_getOIR = 21;

    public ITasXdms$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static ITasXdms asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof ITasXdms)) ? new ITasXdms$Stub$Proxy(iBinder) : (ITasXdms) queryLocalInterface;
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
            case TRANSACTION_fetchDoc: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = fetchDoc();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getCDIVRules: {
                data.enforceInterface(DESCRIPTOR);
                TasCDIVRule[] _result = getCDIVRules();
                reply.writeNoException();
                reply.writeTypedArray(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case TRANSACTION_getCDIVRuleByType: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                TasCDIVRule _result = getCDIVRuleByType(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_addCDIVRule: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                IOblafenException _result = addCDIVRule(_arg0, _arg1);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_removeCDIVRule: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                IOblafenException _result = removeCDIVRule(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_removeCDIVRuleId: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                removeCDIVRuleId(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeCDIVUnknowns: {
                data.enforceInterface(DESCRIPTOR);
                removeCDIVUnknowns();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_configureBAIC: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                configureBAIC(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_configureBOIC: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                configureBOIC(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_configureBAOC: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                configureBAOC(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_configureTIR: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                configureTIR(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_configureOIP: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                configureOIP(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_configureTIP: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                configureTIP(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_configureOIR: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                configureOIR(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getBAIC: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getBAIC();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getBOIC: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getBOIC();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getBAOC: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getBAOC();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getTIR: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getTIR();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getOIP: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getOIP();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getTIP: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getTIP();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getOIR: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getOIR();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
