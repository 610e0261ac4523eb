package android.aidl.oblafen.avatars;

import android.aidl.oblafen.IOblafenException;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAvatarService extends IInterface {

    String getAvatar(String userUri) throws RemoteException;

    void setAvatar(String userUri, String photoPath, boolean isCurrentUser) throws RemoteException;

    IOblafenException postAvatarPhoto(byte[] rawBytes) throws RemoteException;

    byte[] getAvatarFromUrl(String url) throws RemoteException;

    IOblafenException removeAvatar() throws RemoteException;
}
