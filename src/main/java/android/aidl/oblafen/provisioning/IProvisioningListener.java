package android.aidl.oblafen.provisioning;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.provisioning.ProvisioningDevice;

public interface IProvisioningListener extends IInterface {

    void onDeviceFound() throws RemoteException;

    void onProvisioningComplete() throws RemoteException;

    void onProvisioningFailed(int error) throws RemoteException;

    void onProvisioningRequestReceived(ProvisioningDevice device) throws RemoteException;

    void onProvisioningRequestCanceled(ProvisioningDevice device) throws RemoteException;

    void onSMSProvisioningStepChanged(int step) throws RemoteException;
}
