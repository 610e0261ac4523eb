/*
 * Client-side proxy for IVideoRecorderListener. onVideoRecordingComplete sends the token, the
 * success flag as 1 or 0 and the error code under transaction 1, waits, and rethrows any exception
 * from the reply. If the listener's process has died, the call fails with a DeadObjectException,
 * which the recorder's relay listener uses to drop it.
 */
package android.aidl.oblafen.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IVideoRecorderListener$Stub$Proxy implements IVideoRecorderListener {
    private IBinder mRemote;

    IVideoRecorderListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.media.IVideoRecorderListener";
    }

    public void onVideoRecordingComplete(boolean successful, int errorCode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorderListener");
            _data.writeInt(successful ? 1 : 0);
            _data.writeInt(errorCode);
            this.mRemote.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
