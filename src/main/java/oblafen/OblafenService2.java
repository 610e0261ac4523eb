/*
 * Declares the local service API: foreground control, retries of registration, startup and
 * provisioning, fault details for each phase, and binding. getOblafenClient and getServiceState
 * may throw RemoteException. bindToService takes an OblafenServiceListener for service events.
 */
package oblafen;

import android.app.Notification;
import android.content.Context;
import android.os.RemoteException;

import oblafen.utils.ClientVersion;

/**
 * Serve for local API
 */

public interface OblafenService2
{
    String getRegistrationFaultInfo();

    void startAppForeground(Notification notification);
    void stopAppForeground();

    void retryRegistration();
    void retryStartup();


    String getProvisioningErrorTitle();

    String getProvisioningErrorMessage();

    /**
     * Provisioning
     */
    ClientVersion getClientVersion();

    boolean isProvisioned();

    void deprovision();

    void restartProvisioningWithUrl(String url);

    void retryProvisioning();

    boolean isServiceReady();

    /**
     * Registration, provisioning and startup each have a fault id paired with fault info text.
     * Provisioning and registration also have a debug error code.
     */
    int getRegistrationFaultId();

    OblafenClient getOblafenClient() throws RemoteException;

    String getProvisioningFaultInfo();

    int getProvisioningFaultId();

    int getProvisioningDebugErrorCode();

    int getRegistrationDebugErrorCode();

    String getStartupFaultInfo();

    int getStartupFaultId();

    boolean triggerRegistration();

    int getServiceState() throws RemoteException;

    void stopService(Context context);

    void unbind(Context context);

    void bindToService(Context context, OblafenServiceListener clientListener);
}
