package android.aidl.oblafen.whiteboard;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;

public interface IWhiteboardSession extends IInterface {

    String getRemoteUri() throws RemoteException;

    String getRemoteDisplayName() throws RemoteException;

    String getSessionId() throws RemoteException;

    boolean isIncoming() throws RemoteException;

    int getState() throws RemoteException;

    void accept() throws RemoteException;

    void terminate() throws RemoteException;

    WhiteboardBrush getLocalBrush() throws RemoteException;

    WhiteboardBrush getRemoteBrush() throws RemoteException;

    void updateBrush(WhiteboardBrush brush) throws RemoteException;

    void clear() throws RemoteException;

    void clearBackground() throws RemoteException;

    void moveCursorTo(float x, float y) throws RemoteException;

    float[] getRemoteCursorPosition() throws RemoteException;

    void addPointToSegment(float x, float y, boolean flag) throws RemoteException;

    void setListener(IWhiteboardSessionListener listener) throws RemoteException;

    void setBackground(String background) throws RemoteException;
}
