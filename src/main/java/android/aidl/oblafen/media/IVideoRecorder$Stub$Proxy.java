/*
 * Client-side proxy for IVideoRecorder. Each method writes the interface token and its arguments
 * into a Parcel, sends it to the remote binder under a fixed transaction code, and rethrows any
 * exception the remote side wrote into the reply. The codes and argument order must match the
 * switch in IVideoRecorder$Stub.onTransact, which reads the same values in the same order. Every
 * call passes flags 0, so it blocks until the remote method returns. Both parcels are recycled in
 * finally, whether or not the call fails.
 */
package android.aidl.oblafen.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IVideoRecorder$Stub$Proxy implements IVideoRecorder {
    /**
     * The remote binder object all transactions are sent to; returned unchanged by asBinder.
     */
    private IBinder mRemote;

    IVideoRecorder$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.media.IVideoRecorder";
    }

    public boolean isRecording() throws RemoteException {
        boolean _result = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The token lets the stub's enforceInterface reject a parcel meant for another
            // interface.
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorder");
            this.mRemote.transact(1, _data, _reply, 0);
            _reply.readException();
            // Booleans travel as ints, so any nonzero reply value reads as true.
            if (_reply.readInt() != 0) {
                _result = true;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void startRecording(String fileName, String folderPath, int width, int height) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorder");
            // Written as fileName, folderPath, width, height, the order in which the stub reads
            // them.
            _data.writeString(fileName);
            _data.writeString(folderPath);
            _data.writeInt(width);
            _data.writeInt(height);
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void stopRecording() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorder");
            this.mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void setRotationAngle(int angle, boolean isFrontCamera) throws RemoteException {
        int isFrontCameraValue = 0;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorder");
            _data.writeInt(angle);
            // The flag is sent as 1 for true and 0 for false; the stub treats any nonzero value as
            // true.
            if (isFrontCamera) {
                isFrontCameraValue = 1;
            }
            _data.writeInt(isFrontCameraValue);
            this.mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void setListener(IVideoRecorderListener iVideoRecorderListener) throws RemoteException {
        IBinder iBinder = null;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorder");
            // A null listener is sent as a null binder. The stub turns it back into null, which
            // clears the remote listener.
            if (iVideoRecorderListener != null) {
                iBinder = iVideoRecorderListener.asBinder();
            }
            _data.writeStrongBinder(iBinder);
            this.mRemote.transact(5, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void close() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoRecorder");
            // Code 6 dispatches to close on the remote side.
            this.mRemote.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
