/*
 * Service-side dispatcher for the avatar protocol: a concrete subclass supplies the five avatar
 * methods, and onTransact decodes each incoming transaction, calls the matching method and writes
 * the result back. asInterface turns any IBinder into an IAvatarService. It returns the local
 * object itself when the binder was registered in this process, and a proxy otherwise. The
 * transaction codes and the read order in each case mirror what IAvatarService$Stub$Proxy writes,
 * so a change on one side needs the same change on the other.
 */
package android.aidl.oblafen.avatars;

import android.aidl.oblafen.IOblafenException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IAvatarService$Stub extends Binder implements IAvatarService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.avatars.IAvatarService";
    static final int TRANSACTION_getAvatar = 1;
    static final int TRANSACTION_getAvatarFromUrl = 4;
    static final int TRANSACTION_postAvatarPhoto = 3;
    static final int TRANSACTION_removeAvatar = 5;
    static final int TRANSACTION_setAvatar = 2;

    public IAvatarService$Stub() {
        // Registering the descriptor here lets queryLocalInterface in asInterface find this
        // object, so callers in the same process skip the proxy.
        attachInterface(this, DESCRIPTOR);
    }

    public static IAvatarService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        // A local interface of some other type also falls back to a proxy, so the cast is reached
        // only for an actual IAvatarService.
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IAvatarService)) ? new IAvatarService$Stub$Proxy(iBinder) : (IAvatarService) queryLocalInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Defaults to false, so only a non-zero int read in case 2 turns it on.
        boolean isCurrentUser = false;
        IOblafenException iOblafenException;
        switch (code) {
            case 1:
                // enforceInterface checks the token the proxy wrote first; if the descriptor does
                // not match, it throws a SecurityException instead of dispatching.
                data.enforceInterface(DESCRIPTOR);
                String avatar = getAvatar(data.readString());
                // The no-exception header goes before the payload because the proxy calls
                // readException first. If the implementation throws, nothing is written here and
                // the exception leaves onTransact.
                reply.writeNoException();
                reply.writeString(avatar);
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                String userUri = data.readString();
                String photoPath = data.readString();
                if (data.readInt() != 0) {
                    isCurrentUser = true;
                }
                setAvatar(userUri, photoPath, isCurrentUser);
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                iOblafenException = postAvatarPhoto(data.createByteArray());
                reply.writeNoException();
                // The 1 or 0 prefix tells the proxy whether a parcelable follows; for example, a
                // successful upload writes only the int 0 after the header.
                if (iOblafenException != null) {
                    reply.writeInt(1);
                    iOblafenException.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                byte[] avatarFromUrl = getAvatarFromUrl(data.readString());
                reply.writeNoException();
                reply.writeByteArray(avatarFromUrl);
                return true;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                iOblafenException = removeAvatar();
                reply.writeNoException();
                if (iOblafenException != null) {
                    reply.writeInt(1);
                    iOblafenException.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            // INTERFACE_TRANSACTION is the framework's descriptor query; it carries no token, so
            // it is answered without enforceInterface.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Codes outside 1 to 5 go to Binder's default handling, which covers the
                // framework's other transactions.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
