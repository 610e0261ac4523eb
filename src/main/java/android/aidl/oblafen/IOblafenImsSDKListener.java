package android.aidl.oblafen;

import android.os.IInterface;
import android.os.RemoteException;

public interface IOblafenImsSDKListener extends IInterface {

    void onOblafenServiceStateChanged(int serviceState) throws RemoteException;

    void onOblafenServiceFailure(int serviceState, int faultId, java.lang.String faultInfo) throws RemoteException;

    void onServiceShutdown() throws RemoteException;
}
