package android.aidl.oblafen.voicemail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IVoicemailServiceListener
 * methods implemented by a subclass.
 */
public abstract class IVoicemailServiceListener$Stub extends Binder implements IVoicemailServiceListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.voicemail.IVoicemailServiceListener";
    static final int TRANSACTION_onNewVoicemail = 1;

    public IVoicemailServiceListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IVoicemailServiceListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IVoicemailServiceListener)) ? new IVoicemailServiceListener$Stub$Proxy(iBinder) : (IVoicemailServiceListener) queryLocalInterface;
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
            case TRANSACTION_onNewVoicemail: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onNewVoicemail(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
