package android.aidl.oblafen.ft2;

import android.aidl.oblafen.IOblafenResult;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.ft2.FileTransferInfo;

public interface IFileTransferSerializedService extends IInterface {

    String addFile(String s, String s2, boolean b) throws RemoteException;

    void addMultiple(String[] array, String[] array2, String s) throws RemoteException;

    String addFileToGroupChat(String s, String s2) throws RemoteException;

    void cancel(String s) throws RemoteException;

    FileTransferInfo getFileTransferInfo(String s) throws RemoteException;

    void setListener(IFileTransferSerializedServiceListener fileTransferSerializedServiceListener) throws RemoteException;

    void acceptIncoming(String s, String s2) throws RemoteException;

    void rejectIncoming(String s) throws RemoteException;

    void resumeFileTransfer(String s) throws RemoteException;

    boolean checkDiskSpace(String s, String s2) throws RemoteException;

    String[] getOngoingFileTransferList() throws RemoteException;

    IOblafenResult sendLocationShare(String s, String s2, double doubleValue, double doubleValue2) throws RemoteException;

    IOblafenResult sendLocationShareToChat(String s, String s2, double doubleValue, double doubleValue2) throws RemoteException;

    IOblafenResult sendLocationPull(String s) throws RemoteException;

    void acceptLocationPull(String s, String s2, double doubleValue, double doubleValue2) throws RemoteException;

    void rejectLocationPull(String s) throws RemoteException;

    boolean isFtHttpAvailable() throws RemoteException;

    void sendShareLocationToGroup(String s, String s2, double doubleValue, double doubleValue2) throws RemoteException;
}
