package android.aidl.oblafen.ft;

import android.os.IInterface;
import android.os.RemoteException;

public interface IFileTransferSessionListener extends IInterface {

    void onFileTransferStateChanged(int state) throws RemoteException;

    void onFileTransferProgress(long transferred, long total) throws RemoteException;

    void onFileTransferTerminated(boolean success, int errorCode, String reason) throws RemoteException;
}
