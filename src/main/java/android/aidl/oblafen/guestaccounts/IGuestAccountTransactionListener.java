package android.aidl.oblafen.guestaccounts;

import android.os.IInterface;
import android.os.RemoteException;

public interface IGuestAccountTransactionListener extends IInterface {

    void onReferSent(boolean success, String status) throws RemoteException;
}
