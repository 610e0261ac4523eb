package android.aidl.oblafen.whiteboard;

import android.os.IInterface;
import android.os.RemoteException;

public interface IWhiteboardServiceListener extends IInterface {

    void onWhiteboardSessionReceived(IWhiteboardSession session) throws RemoteException;
}
