package android.aidl.oblafen.telephony;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBroadworksScaListener extends IInterface {

    void onScaChanged(ISharedCallAppearance appearance) throws RemoteException;
}
