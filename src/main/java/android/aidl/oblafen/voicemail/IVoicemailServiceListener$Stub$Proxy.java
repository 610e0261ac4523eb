package android.aidl.oblafen.voicemail;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IVoicemailServiceListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IVoicemailServiceListener$Stub.onTransact exactly.
 */
class IVoicemailServiceListener$Stub$Proxy implements IVoicemailServiceListener {
    private IBinder mRemote;

    IVoicemailServiceListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.voicemail.IVoicemailServiceListener";
    }

    @Override
    public void onNewVoicemail(int unreadCount) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.voicemail.IVoicemailServiceListener");
            _data.writeInt(unreadCount);
            this.mRemote.transact(IVoicemailServiceListener$Stub.TRANSACTION_onNewVoicemail, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
