package android.aidl.oblafen.whiteboard;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;

public interface IWhiteboardSessionListener extends IInterface {

    void onSessionStateChanged(int newState) throws RemoteException;

    void onRemoteBrushChanged(WhiteboardBrush brush) throws RemoteException;

    void onMoveCursorTo(float x, float y) throws RemoteException;

    void onPointAddedToSegment(float x, float y, boolean pen) throws RemoteException;

    void onClear() throws RemoteException;

    void onBackgroundChanged(String url) throws RemoteException;

    void onClearBackground() throws RemoteException;
}
