package android.aidl.oblafen.emergency;

import android.os.IInterface;
import android.os.RemoteException;

public interface IEmergencyListener extends IInterface {

    void onEmergencyService() throws RemoteException;

    void onError(String msg) throws RemoteException;
}
