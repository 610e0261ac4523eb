package android.aidl.oblafen.mmtel;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMMTelSessionListener extends IInterface {

    void onSessionStateChanged(int state) throws RemoteException;

    void onVideoAccepted() throws RemoteException;

    void onVideoOffered(int direction) throws RemoteException;

    void onVideoRejected() throws RemoteException;

    void onVideoRemoved(int direction) throws RemoteException;

    void onCallHealth(int health) throws RemoteException;

    void onCallPropertiesChanged() throws RemoteException;
}
