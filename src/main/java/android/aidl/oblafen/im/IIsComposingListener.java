package android.aidl.oblafen.im;

import android.os.IInterface;
import android.os.RemoteException;

public interface IIsComposingListener extends IInterface {

    void onIsComposingUpdate(String remoteParty, String localParty, String contribution, boolean isActive) throws RemoteException;
}
