package android.aidl.oblafen;

import android.os.IInterface;
import android.os.RemoteException;

public interface IOblafenClientListener extends IInterface {

    void onOmaReconfiguredComplete(int result) throws RemoteException;

    void onForceUpgrade(String upgradeToVer, String forceUpgradeMsg) throws RemoteException;

    void onRegInfoEvent(int state, String reason) throws RemoteException;
}
