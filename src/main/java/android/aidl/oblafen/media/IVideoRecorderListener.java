package android.aidl.oblafen.media;

import android.os.IInterface;
import android.os.RemoteException;

public interface IVideoRecorderListener extends IInterface {

    void onVideoRecordingComplete(boolean successful, int errorCode) throws RemoteException;
}
