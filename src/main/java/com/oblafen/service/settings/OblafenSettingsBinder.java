/*
 * Declares the settings and monitoring operations shared by the local MonitoringBinder and the
 * remote MonitoringProxy, so a caller holding the result of MonitoringStub.asInterface uses the
 * same methods either way. Every method can throw RemoteException because a proxied call can fail
 * in transport. Service state values come from OblafenApiController, and -1 means no controller is
 * available.
 */
package com.oblafen.service.settings;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface OblafenSettingsBinder extends IInterface {

    /**
     * -1 when there is no controller or the state is outside the 0 to 3 range that maps to a fault
     * phase.
     */
    public int getFaultId() throws RemoteException;

    public String getFaultInfo() throws RemoteException;

    public String getBuildSignature() throws RemoteException;

    /**
     * -1 when no controller is available.
     */
    public int getServiceState() throws RemoteException;

    public boolean isServiceActive() throws RemoteException;

    public boolean requestRegistration() throws RemoteException;

    public void restartService() throws RemoteException;

    public String getStaticSetting(String key) throws RemoteException;

    /**
     * Sets whether RCS is allowed while roaming
     * @param rcsInRoaming If RCS is allowed in roaming
     * @param rcsInRoamingAlways If RCS is always allowed in roaming
     */
    public void setRoamingAllowed(boolean rcsInRoaming, boolean rcsInRoamingAlways) throws RemoteException;

    /**
     * @return Settings values
     */
    public Map getAllSettings() throws RemoteException;

    /**
     * @param key Setting key
     * @return Setting value
     */
    public String getSetting(String key) throws RemoteException;

    /**
     * Set a setting value
     * @param key Setting key
     * @param value Setting value
     */
    public void setSetting(String key, String value) throws RemoteException;

    /**
     * @return Names of the network configurations
     */
    public List<String> getEnabledFeatures() throws RemoteException;

    /**
     * @return Network config index
     */
    public int getNetworkConfigIndex() throws RemoteException;

    /**
     * Set the network configuration index
     * @param index Index of the config to use
     */
    public void setNetworkConfigIndex(int index) throws RemoteException;

    /**
     * The binder implementation always answers false.
     */
    public boolean isFeatureSupported() throws RemoteException;

    void acceptEndUserMessage(String sessionId, String messageId) throws RemoteException;

    void rejectEndUserMessage(String sessionId) throws RemoteException;

    /**
     * res and msg reach the client unchanged.
     */
    void respondToUserConfirmation(String sessionId, int res, String msg) throws RemoteException;

    // state 3: registering
    default boolean isRegistering() throws RemoteException {
        // Costs one getServiceState round trip, and the -1 returned without a controller gives
        // false.
        return getServiceState() == 3;
    }
}
