package android.aidl.oblafen;

import android.app.Notification;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.utils.ClientVersion;

public interface IOblafenImsSDK extends IInterface {

    int getServiceState() throws RemoteException;

    String getStartupFaultInfo() throws RemoteException;

    boolean isStubMode() throws RemoteException;

    IOblafenClient getOblafenClient() throws RemoteException;

    void addListener(IOblafenImsSDKListener listener) throws RemoteException;

    void removeListener(IOblafenImsSDKListener listener) throws RemoteException;

    int getProvisioningFaultId() throws RemoteException;

    String getProvisioningFaultInfo() throws RemoteException;

    int getRegistrationFaultId() throws RemoteException;

    String getRegistrationFaultInfo() throws RemoteException;

    int getStartupFaultId() throws RemoteException;

    boolean isProvisioned() throws RemoteException;

    boolean isRegistered() throws RemoteException;

    boolean isStartupComplete() throws RemoteException;

    String getProvisioningErrorMessage() throws RemoteException;

    String getProvisioningErrorTitle() throws RemoteException;

    boolean isServiceReady() throws RemoteException;

    ClientVersion getClientVersion() throws RemoteException;

    void retryProvisioning() throws RemoteException;

    void retryRegistration() throws RemoteException;

    int getProvisioningDebugErrorCode() throws RemoteException;

    int getRegistrationDebugErrorCode() throws RemoteException;

    boolean triggerRegistration() throws RemoteException;

    boolean triggerUnregistration() throws RemoteException;

    void restartProvisioningWithUrl(String configUrl) throws RemoteException;

    void retryStartup() throws RemoteException;

    void deprovision() throws RemoteException;

    void startAppForeground(Notification notification) throws RemoteException;

    void stopAppForeground() throws RemoteException;
}
