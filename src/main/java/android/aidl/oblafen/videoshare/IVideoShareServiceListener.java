package android.aidl.oblafen.videoshare;

import android.os.IInterface;
import android.os.RemoteException;

public interface IVideoShareServiceListener extends IInterface {

    void onVideoShareStateChanged(boolean videoShareActive, int newState) throws RemoteException;

    void onCallHealthChanged(int newHealth) throws RemoteException;

    void onRemoteIsRecording(boolean isRecording) throws RemoteException;
}
