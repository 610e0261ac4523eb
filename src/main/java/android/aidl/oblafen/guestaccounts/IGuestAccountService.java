package android.aidl.oblafen.guestaccounts;

import android.os.IInterface;
import android.os.RemoteException;

public interface IGuestAccountService extends IInterface {

    void referToEmail(String email, String phoneNumber, IGuestAccountTransactionListener listener) throws RemoteException;

    void referToSms(String phoneNumber, String message, IGuestAccountTransactionListener listener) throws RemoteException;
}
