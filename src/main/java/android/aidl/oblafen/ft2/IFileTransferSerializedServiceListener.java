package android.aidl.oblafen.ft2;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.ft2.LocationShareInfo;

public interface IFileTransferSerializedServiceListener extends IInterface {

    void onFileTransferStateChanged(String ftId) throws RemoteException;

    void onFileTransferProgress(String ftId, double progrees) throws RemoteException;

    void onIncomingFileTransfer(String ftId) throws RemoteException;

    void onFileTransferComplete(String ftId, boolean isSuccess, int reasonCode) throws RemoteException;

    void onLocationShareReceived(LocationShareInfo locationShare) throws RemoteException;

    void onLocationPullReceived(String ftId, String contactId) throws RemoteException;

    void onFileTransferFailed(String ftId) throws RemoteException;
}
