package android.aidl.oblafen.avatars;

import android.aidl.oblafen.IOblafenException;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAvatarService extends IInterface {

    String getAvatar(String str) throws RemoteException;

    void setAvatar(String str, String str2, boolean z) throws RemoteException;

    IOblafenException postAvatarPhoto(byte[] bArr) throws RemoteException;

    byte[] getAvatarFromUrl(String str) throws RemoteException;

    IOblafenException removeAvatar() throws RemoteException;
}
