package oblafen;

import java.util.Map;

import oblafen.config.StackConfig;
import oblafen.utils.ClientVersion;

/**
 * Client API covering provisioning, sign-in, registration, configuration and end user
 * confirmations and messages. Events reach the listeners registered below.
 */
public interface OblafenClient
{
    String getProvUrl();
    String getProvProtocol();

    ClientVersion getClientVersion();

    StackConfig getStackConfig();

    boolean isProvisioned();
    void clearProvisioningData();
    void terminate();

    /***********************************************************
    //  Provisioning functions
    ************************************************************/
    /**
     * Init for provisioning
     */
    void provisioning();

    /**
     * Trigger reprovisioning
     */
    void reProvisioning();

    void fireOmaReconfigured();

    void deprovision();

    void startPcapTrace(boolean onOff);

    void stopPcapTrace();

    /***********************************************************
    //  Functions interact with local device
    ************************************************************/

    /**
     * Function to format number to local number
     */
    String formatToLocalPhoneNumber(String uri);

    /**
     * Function to format number to uri
     */
    String formatUriFromPhoneNumber(String number);

    /**
     * Function to get local IP
     */
    String getLocalIp();

    /***********************************************************
    //  Functions to control service life cycle
    ************************************************************/
    void onPushNotificationReceived(String action);

    /**
     * signIn, signOut and getService report failure by throwing OblafenException rather than by a
     * return value.
     */
    void signIn() throws OblafenException;

    void signOut() throws OblafenException;

    BuddyService getService(String serviceName) throws OblafenException;

    /***********************************************************
    //  Functions to control service runtime state
    ************************************************************/
    void resumeSignin(int singinReason);

    void resumeSigninWithoutWifi(int singinReason);

    /**
     * Refresh registration
     */
    void refreshRegistration();

    String getLocalUserUri();

    /**
     * Array counterpart of getLocalUserUri.
     */
    String[] getLocalUserUris();

    /**
     * Refresh network connection state
     */
    void refreshNetworkConnectionState(int connections);

    /**
     * Invoked on each browser redirect
     */
    void invokeOnWebPageRedirected(String url);

    /***********************************************************
    //  Functions to control service state
    ************************************************************/
    boolean isSignInTimingOut();

    void enableKeepAlive();
    void disableKeepAlive();

    /*******************************************************************************
     * Send capability request
     *******************************************************************************/
    boolean sendCapRequest(String serviceToken, String srcUri, Map<String, String> targetUris);

    /***********************************************************
     *  Set/Get display name
     ************************************************************/
    String getDisplayName();

    void setDisplayName(String fullname);

    /**
     * Get the master setting for wifi calling feature.
     */
    boolean isWiFiCallingEnabled();

    /**
     * Set master setting for wifi calling feature.
     */
    void setWiFiCallingEnabled(boolean enable);

    /**
     * Callback handler on user action
     */
    void onUserAction(int type);

    String getConnectionFeatureTag();

    boolean isCoolVoiceEnabled();

    String getCoolVoiceDialString(String dialString);

    /***********************************************************
    *  Configuration APIs
    ************************************************************/
    String getConfig(String key);

    /**
     * Pairs with getConfig, and both use plain string keys and values.
     */
    void setConfig(String key, String value);

    /***********************************************************
     *  OMA related information
     ************************************************************/
    String getOmaAcsConfig(String jid, String fileContent);

    int getConnectionState();

    void setUserIdentity(String userName, String password, String identity);

    /**
     * Receives forced upgrade, registration info and OMA reconfiguration completion events.
     */
    void addOblafenClientListener(OblafenClientListener listener);

    /**
     * Receives connection, registration, error, sign-in/out and end user confirmation or message
     * callbacks.
     */
    void addConnectionStateListener(ConnectionStateListener l);

    /**********************************************************************
     *  Functions interact with EndUserConfirmation
     **********************************************************************/
    void responseEndUserConfirmation(String euc, int accept, String data);

    /**
     * Accept an EUM
     */
    void acceptEndUserMessage(String eum, String detail);

    /**
     * Reject an EUM
     */
    void rejectEndUserMessage(String eum);
}
