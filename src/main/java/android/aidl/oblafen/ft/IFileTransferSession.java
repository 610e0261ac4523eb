package android.aidl.oblafen.ft;

import android.os.IInterface;
import android.os.RemoteException;

public interface IFileTransferSession extends IInterface {

    void accept() throws RemoteException;

    void setDestinationFile(String path) throws RemoteException;

    String getFilename() throws RemoteException;

    String getFilepath() throws RemoteException;

    long getFilesize() throws RemoteException;

    String getId() throws RemoteException;

    String getRemoteUri() throws RemoteException;

    String getRemoteDisplayName() throws RemoteException;

    int getState() throws RemoteException;

    long getTransferredSize() throws RemoteException;

    boolean isIncoming() throws RemoteException;

    boolean isSuccessful() throws RemoteException;

    boolean isImageShare() throws RemoteException;

    void leave() throws RemoteException;

    void reject() throws RemoteException;

    void setFileTransferListener(IFileTransferSessionListener listener) throws RemoteException;
}
