package android.aidl.oblafen.ft;

import android.os.IInterface;
import android.os.RemoteException;

public interface IFileTransferListener extends IInterface {

    void onIncomingFileTransfer(IFileTransferSession session) throws RemoteException;
}
