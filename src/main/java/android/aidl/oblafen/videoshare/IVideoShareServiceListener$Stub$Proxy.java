/*
 * Client-side proxy for the video-share listener interface. Each callback writes the interface
 * token and its arguments into a Parcel and sends it through the wrapped IBinder, using the
 * matching transaction code from IVideoShareServiceListener$Stub. It then waits for the reply. The
 * order of writes must match the reads in the stub's onTransact. Both parcels are recycled in
 * finally on every path, including failures.
 */
package android.aidl.oblafen.videoshare;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IVideoShareServiceListener$Stub$Proxy implements IVideoShareServiceListener {
    private IBinder mRemote;

    IVideoShareServiceListener$Stub$Proxy(final IBinder remote) {
        this.mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.videoshare.IVideoShareServiceListener";
    }

    @Override
    public void onVideoShareStateChanged(final boolean videoShareActive, final int newState) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            // The token lets the receiving stub's enforceInterface reject a parcel meant for
            // another interface.
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareServiceListener");
            // Booleans travel as int, 1 for true and 0 for false; the stub reads any non-zero
            // value as true.
            _data.writeInt((videoShareActive) ? 1 : 0);
            _data.writeInt(newState);
            // Flags 0 makes a blocking two-way call, so this returns only after the receiver has
            // handled the event.
            this.mRemote.transact(IVideoShareServiceListener$Stub.TRANSACTION_onVideoShareStateChanged, _data, _reply, 0);
            // Rethrows here any exception the receiving side wrote into the reply; on success the
            // stub writes no exception.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onCallHealthChanged(final int newHealth) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareServiceListener");
            _data.writeInt(newHealth);
            this.mRemote.transact(IVideoShareServiceListener$Stub.TRANSACTION_onCallHealthChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onRemoteIsRecording(final boolean isRecording) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareServiceListener");
            _data.writeInt((isRecording) ? 1 : 0);
            this.mRemote.transact(IVideoShareServiceListener$Stub.TRANSACTION_onRemoteIsRecording, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

}
