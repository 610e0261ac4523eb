package android.aidl.oblafen.ft;

import android.aidl.oblafen.IOblafenResult;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFileTransferService extends IInterface {

    void addListener(IFileTransferListener listener) throws RemoteException;

    IOblafenResult sendFile(String uri, String filePath, boolean oom) throws RemoteException;

    IFileTransferSession getFileTransferSession(String contributionId) throws RemoteException;

    String[] getOngoingFileTransferSessionIds() throws RemoteException;
}
