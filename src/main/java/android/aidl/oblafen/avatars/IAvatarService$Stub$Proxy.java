/*
 * Client side of the avatar binder protocol. Each method writes the interface token and its
 * arguments into a pooled Parcel, sends them to the remote binder under a fixed transaction code
 * from 1 to 5, then reads the reply. The codes and the argument order must match the switch in
 * IAvatarService$Stub.onTransact, which reads the values back in the same sequence. readException
 * is called before any payload is read, so an error raised by the service is rethrown here. Both
 * parcels are recycled in finally, so they return to the pool whether the call succeeds or fails.
 */
package android.aidl.oblafen.avatars;

import android.aidl.oblafen.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IAvatarService$Stub$Proxy implements IAvatarService {
    /**
     * Binder that every transaction is sent over and that asBinder hands back.
     */
    private IBinder mRemote;

    IAvatarService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    @Override
    public String getAvatar(String userUri) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.avatars.IAvatarService");
            _data.writeString(userUri);
            // Flags 0 makes this a two-way call, so transact blocks until the reply parcel has
            // been filled.
            this.mRemote.transact(1, _data, _reply, 0);
            _reply.readException();
            String readString = _reply.readString();
            return readString;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setAvatar(String userUri, String photoPath, boolean isCurrentUser) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.avatars.IAvatarService");
            _data.writeString(userUri);
            _data.writeString(photoPath);
            // The boolean travels as an int, 1 or 0, and the stub treats any non-zero value as
            // true.
            _data.writeInt(isCurrentUser ? 1 : 0);
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IOblafenException postAvatarPhoto(byte[] rawBytes) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.avatars.IAvatarService");
            // writeByteArray records the length ahead of the bytes, and -1 for a null array; the
            // stub's createByteArray uses that length to rebuild the array.
            _data.writeByteArray(rawBytes);
            this.mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
            // A leading int flags whether a parcelable follows: 0 means null (success), non-zero
            // means an IOblafenException is serialized next.
            IOblafenException iOblafenException = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
            return iOblafenException;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public byte[] getAvatarFromUrl(String url) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.avatars.IAvatarService");
            _data.writeString(url);
            this.mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
            // createByteArray returns null when the service wrote a null array, so callers of this
            // method must allow for a null result.
            byte[] createByteArray = _reply.createByteArray();
            return createByteArray;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IOblafenException removeAvatar() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.avatars.IAvatarService");
            this.mRemote.transact(5, _data, _reply, 0);
            _reply.readException();
            // Uses the same flag layout as postAvatarPhoto: 0 means no error object follows and
            // the method returns null.
            IOblafenException iOblafenException = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
            return iOblafenException;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Returns the descriptor that each call writes as its token, which the stub then checks with
     * enforceInterface.
     */
    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.avatars.IAvatarService";
    }
}
