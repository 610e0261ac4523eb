package android.aidl.oblafen.avatars;

import android.aidl.oblafen.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server-side base: decodes incoming transactions and dispatches to the abstract IAvatarService
 * methods implemented by a subclass.
 */
public abstract class IAvatarService$Stub extends Binder implements IAvatarService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.avatars.IAvatarService";
    static final int TRANSACTION_getAvatar = 1;
    static final int TRANSACTION_getAvatarFromUrl = 4;
    static final int TRANSACTION_postAvatarPhoto = 3;
    static final int TRANSACTION_removeAvatar = 5;
    static final int TRANSACTION_setAvatar = 2;

    public IAvatarService$Stub() {
        // Registers this object under the descriptor so same-process callers get it back from
        // queryLocalInterface without a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    public static IAvatarService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        // In-process binders are used directly; remote ones, or local objects of another type, are
        // wrapped in a proxy.
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IAvatarService)) ? new IAvatarService$Stub$Proxy(iBinder) : (IAvatarService) queryLocalInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        boolean z = false;
        IOblafenException iOblafenException;
        switch (i) {
            case 1:
                parcel.enforceInterface(DESCRIPTOR);
                String avatar = getAvatar(parcel.readString());
                // writeNoException must precede the result, because the proxy calls readException
                // before reading any value.
                parcel2.writeNoException();
                parcel2.writeString(avatar);
                return true;
            case 2:
                parcel.enforceInterface(DESCRIPTOR);
                String readString = parcel.readString();
                String readString2 = parcel.readString();
                if (parcel.readInt() != 0) {
                    z = true;
                }
                setAvatar(readString, readString2, z);
                parcel2.writeNoException();
                return true;
            case 3:
                parcel.enforceInterface(DESCRIPTOR);
                iOblafenException = postAvatarPhoto(parcel.createByteArray());
                parcel2.writeNoException();
                if (iOblafenException != null) {
                    parcel2.writeInt(1);
                    // Writes the 1 presence flag first so the proxy knows to call
                    // CREATOR.createFromParcel; 0 means no error object.
                    iOblafenException.writeToParcel(parcel2, 1);
                } else {
                    parcel2.writeInt(0);
                }
                return true;
            case 4:
                parcel.enforceInterface(DESCRIPTOR);
                byte[] avatarFromUrl = getAvatarFromUrl(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeByteArray(avatarFromUrl);
                return true;
            case 5:
                parcel.enforceInterface(DESCRIPTOR);
                iOblafenException = removeAvatar();
                parcel2.writeNoException();
                if (iOblafenException != null) {
                    parcel2.writeInt(1);
                    iOblafenException.writeToParcel(parcel2, 1);
                } else {
                    parcel2.writeInt(0);
                }
                return true;
            // Binder's interface-descriptor query code; answers with the descriptor and does not
            // enforce the interface token.
            case 1598968902:
                parcel2.writeString(DESCRIPTOR);
                return true;
            default:
                // Unknown codes fall through to Binder, which returns false for them.
                return super.onTransact(i, parcel, parcel2, i2);
        }
    }
}
