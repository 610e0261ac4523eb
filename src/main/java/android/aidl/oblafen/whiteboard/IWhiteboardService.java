package android.aidl.oblafen.whiteboard;

import android.os.IInterface;
import android.os.RemoteException;

public interface IWhiteboardService extends IInterface {

    IWhiteboardSession createSession(String to) throws RemoteException;

    IWhiteboardSession getSession(String sessionId) throws RemoteException;

    void addListener(IWhiteboardServiceListener listener) throws RemoteException;

    void removeListener(IWhiteboardServiceListener listener) throws RemoteException;
}
