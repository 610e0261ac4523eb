package android.aidl.oblafen.voicemail;

import android.os.IInterface;
import android.os.RemoteException;

public interface IProgressListener extends IInterface {

    void onTransferProgress(long transferredBytes, long totalBytes) throws RemoteException;

    void onTransferComplete(String localFile) throws RemoteException;
}
