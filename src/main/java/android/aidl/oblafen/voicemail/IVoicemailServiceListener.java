package android.aidl.oblafen.voicemail;

import android.os.IInterface;
import android.os.RemoteException;

public interface IVoicemailServiceListener extends IInterface {

    void onNewVoicemail(int unreadCount) throws RemoteException;
}
