package android.aidl.oblafen.avatars;

import android.aidl.oblafen.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IAvatarService call into a Binder transaction; argument
 * order and transaction codes must match the switch in IAvatarService$Stub.onTransact exactly.
 */
class IAvatarService$Stub$Proxy implements IAvatarService {
    private IBinder mRemote;

    IAvatarService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    @Override
    public String getAvatar(String str) throws RemoteException {
        // The request and reply parcels are pooled, so both are recycled in finally even when
        // transact or readException throws.
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            // The descriptor token is checked by enforceInterface on the receiving side; a
            // mismatch makes the call fail there.
            obtain.writeInterfaceToken("android.aidl.oblafen.avatars.IAvatarService");
            obtain.writeString(str);
            this.mRemote.transact(1, obtain, obtain2, 0);
            // Rethrows any exception the service wrote into the reply before the return value is
            // read.
            obtain2.readException();
            String readString = obtain2.readString();
            return readString;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void setAvatar(String str, String str2, boolean z) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("android.aidl.oblafen.avatars.IAvatarService");
            obtain.writeString(str);
            obtain.writeString(str2);
            // Binder has no boolean primitive here, so true travels as 1 and false as 0; the stub
            // treats any non-zero int as true.
            obtain.writeInt(z ? 1 : 0);
            this.mRemote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public IOblafenException postAvatarPhoto(byte[] bArr) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("android.aidl.oblafen.avatars.IAvatarService");
            obtain.writeByteArray(bArr);
            this.mRemote.transact(3, obtain, obtain2, 0);
            obtain2.readException();
            // A leading int flags whether a parcelable follows: 0 means null (success), non-zero
            // means an IOblafenException is serialized next.
            IOblafenException iOblafenException = obtain2.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(obtain2) : null;
            return iOblafenException;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public byte[] getAvatarFromUrl(String str) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("android.aidl.oblafen.avatars.IAvatarService");
            obtain.writeString(str);
            this.mRemote.transact(4, obtain, obtain2, 0);
            obtain2.readException();
            byte[] createByteArray = obtain2.createByteArray();
            return createByteArray;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public IOblafenException removeAvatar() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("android.aidl.oblafen.avatars.IAvatarService");
            this.mRemote.transact(5, obtain, obtain2, 0);
            obtain2.readException();
            IOblafenException iOblafenException = obtain2.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(obtain2) : null;
            return iOblafenException;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.avatars.IAvatarService";
    }
}
