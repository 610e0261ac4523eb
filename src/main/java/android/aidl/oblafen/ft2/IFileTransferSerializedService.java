package android.aidl.oblafen.ft2;

import android.aidl.oblafen.IOblafenResult;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.ft2.FileTransferInfo;

public interface IFileTransferSerializedService extends IInterface {

    String addFile(String remoteUri, String filepath, boolean isImageShare) throws RemoteException;

    void addMultiple(String[] remoteUris, String[] filepaths, String groupId) throws RemoteException;

    String addFileToGroupChat(String chatId, String filepath) throws RemoteException;

    void cancel(String ftId) throws RemoteException;

    FileTransferInfo getFileTransferInfo(String ftId) throws RemoteException;

    void setListener(IFileTransferSerializedServiceListener fileTransferSerializedServiceListener) throws RemoteException;

    void acceptIncoming(String ftId, String filepath) throws RemoteException;

    void rejectIncoming(String ftId) throws RemoteException;

    void resumeFileTransfer(String ftId) throws RemoteException;

    boolean checkDiskSpace(String ftId, String filepath) throws RemoteException;

    String[] getOngoingFileTransferList() throws RemoteException;

    IOblafenResult sendLocationShare(String remoteUri, String place, double latitude, double longitude) throws RemoteException;

    IOblafenResult sendLocationShareToChat(String chatId, String place, double latitude, double longitude) throws RemoteException;

    IOblafenResult sendLocationPull(String remoteUri) throws RemoteException;

    void acceptLocationPull(String ftId, String place, double latitude, double longitude) throws RemoteException;

    void rejectLocationPull(String ftId) throws RemoteException;

    boolean isFtHttpAvailable() throws RemoteException;

    void sendShareLocationToGroup(String groupId, String place, double latitude, double longitude) throws RemoteException;
}
