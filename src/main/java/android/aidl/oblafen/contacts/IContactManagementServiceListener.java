package android.aidl.oblafen.contacts;

import android.os.IInterface;
import android.os.RemoteException;

public interface IContactManagementServiceListener extends IInterface {

    void onAvatarUpdated(String uuid) throws RemoteException;

    void onPerformAddressBookSync() throws RemoteException;

    void onPollingContactsStatusChanged(int status) throws RemoteException;
}
