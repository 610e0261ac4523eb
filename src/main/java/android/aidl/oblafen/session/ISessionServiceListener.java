package android.aidl.oblafen.session;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISessionServiceListener extends IInterface {

    void onSessionReceived(String sessionId, String mimeType, String sender) throws RemoteException;

    void onSessionStateChanged(String sessionId, int state) throws RemoteException;

    void onSessionDataReceived(String sessionId, String name, byte[] data) throws RemoteException;

    void onSessionBigDataReceived(String sessionId, String mimeType, String encodedData) throws RemoteException;
}
