package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract ITelephonyServiceListener
 * methods implemented by a subclass.
 */
public abstract class ITelephonyServiceListener$Stub extends Binder implements ITelephonyServiceListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.ITelephonyServiceListener";
    static final int TRANSACTION_onTelephonyStateChanged = 1;
    static final int TRANSACTION_onCallDiverted = 2;
    static final int TRANSACTION_onRemoteCallStateChanged = 3;
    static final int TRANSACTION_onCallReplaced = 4;
    static final int TRANSACTION_onSpeakerStateChanged = 5;

    public ITelephonyServiceListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static ITelephonyServiceListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof ITelephonyServiceListener)) ? new ITelephonyServiceListener$Stub$Proxy(iBinder) : (ITelephonyServiceListener) queryLocalInterface;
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
            case TRANSACTION_onTelephonyStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onTelephonyStateChanged(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCallDiverted: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                onCallDiverted(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onRemoteCallStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                onRemoteCallStateChanged();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCallReplaced: {
                data.enforceInterface(DESCRIPTOR);
                onCallReplaced();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSpeakerStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                boolean _arg1 = data.readInt() != 0;
                onSpeakerStateChanged(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
