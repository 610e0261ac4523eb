package android.aidl.oblafen.telephony;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephonyServiceListener extends IInterface {

    void onTelephonyStateChanged(int state) throws RemoteException;

    void onCallDiverted(String reason, String targetDisplayname, String targetAor) throws RemoteException;

    void onRemoteCallStateChanged() throws RemoteException;

    void onCallReplaced() throws RemoteException;

    void onSpeakerStateChanged(boolean test, boolean changed) throws RemoteException;
}
