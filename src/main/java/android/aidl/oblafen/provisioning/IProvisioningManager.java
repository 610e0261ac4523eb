package android.aidl.oblafen.provisioning;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import oblafen.provisioning.ProvisioningDevice;

public interface IProvisioningManager extends IInterface {

    void addListener(IProvisioningListener listener) throws RemoteException;

    void removeListener(IProvisioningListener listener) throws RemoteException;

    void startDiscovery() throws RemoteException;

    void stopDiscovery() throws RemoteException;

    boolean isDiscoveryOngoing() throws RemoteException;

    List<ProvisioningDevice> getDevicesInRange() throws RemoteException;

    void startProvisioning(ProvisioningDevice device) throws RemoteException;

    void startListening() throws RemoteException;

    void stopListening() throws RemoteException;

    ProvisioningDevice getProvisioningRequest() throws RemoteException;

    void acceptProvisioningRequest(ProvisioningDevice configurationOwner) throws RemoteException;

    void rejectProvisioningRequest(ProvisioningDevice configurationOwner) throws RemoteException;

    int getSMSProvisioningStep() throws RemoteException;

    String[] getCountyNames() throws RemoteException;

    String[] getCountryCodes() throws RemoteException;

    int getCountryIndex() throws RemoteException;

    void supplySMSProvisioningNumber(String number, String countryCode) throws RemoteException;

    void supplySMSProvisioningOTP(String otp) throws RemoteException;

    boolean isListening() throws RemoteException;
}
