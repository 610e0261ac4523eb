/*
 * Bridges an Android app to a native client stack loaded through JNI and passes the stack's
 * callbacks on to Java services and listeners. The constructor sets up Android helpers and loads
 * the stack config. init creates the native peer, writes config keys, starts the native client and
 * builds a service map keyed by name; signIn, signOut, terminate and deprovision then drive the
 * session. Stack callback methods such as onClientStateChange and onProvisioningFailed update
 * shared flags and fan events out to the service map and to two listener lists through snapshot
 * copies. getConnectionState always reads native state, while setConnectionState only broadcasts a
 * value.
 */
package com.meldevo.oblafen;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblafen.service.listeners.SettingsStore;
import com.oblafen.service.diagnostics.LogCleaner;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.receiver.OblafenReceiver;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.oblafen.avatars.AvatarServiceImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.cab.CabServiceImpl;
import com.meldevo.oblafen.callplus.EnrichedCallPlusServiceImpl;
import com.meldevo.oblafen.chat.MessageStoreServiceImpl;
import com.meldevo.oblafen.chat.RcsGroupChatServiceImpl;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.oblafen.connectivity.NetworkSelectionManager;
import com.meldevo.oblafen.connectivity.NetworkSelectionManager$Listener;
import com.meldevo.oblafen.connectivity.RefreshDisconnectedNetworkAccessTask;
import com.meldevo.oblafen.contacts.ContactManagementServiceImpl;
import com.meldevo.oblafen.contacts.NativeAddressBookHandlerImpl;
import com.meldevo.oblafen.event.EventsServiceImpl;
import com.meldevo.oblafen.ft2.FileTransferSerializedServiceImpl;
import com.meldevo.oblafen.guestaccounts.GuestAccountServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.im.InstantMessagingServiceImpl;
import com.meldevo.oblafen.location.LocationServiceImpl;
import com.meldevo.oblafen.media.MediaServiceImpl;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.oblafen.provisioning.ProvisioningManagerImpl;
import com.meldevo.oblafen.session.SessionServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.settings.UserPreferencesController;
import com.meldevo.oblafen.snas.SnasServiceImpl;
import com.meldevo.oblafen.telephony.TelephonyServiceImpl;
import com.meldevo.oblafen.test.ProbeServiceImpl;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.oblafen.videoshare.VideoShareServiceImpl;
import com.meldevo.oblafen.voicemail.VoicemailServiceImpl;
import com.meldevo.oblafen.webgw.WebGatewayServiceImpl;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oblafen.BuddyService;
import oblafen.ConnectionStateListener;
import oblafen.EmergencyAddress;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClientListener;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.BuddyListManager;
import oblafen.client.CallSessionBase;
import oblafen.config.ConfigLoader;
import oblafen.config.NetworkConfig;
import oblafen.config.StackConfig;
import oblafen.utils.ClientVersion;

/**
 * Acts as the stack's Java client object. It is also the NetworkSelectionManager listener
 * registered in the constructor and the ClientLicensing listener set in init. Its native
 * counterpart is created by nativeNew in init and deleted by nativeDelete, which both terminate
 * and finalize call.
 */
public class OblafenClientImpl extends CallSessionBase implements NetworkSelectionManager$Listener, ClientLicensing.ClientLicensingListener
{
    /**
     * Transport codes for init, which hands the chosen number to initClient as a decimal string,
     * for example "2" for TLS.
     */
    public static final int SIP_TRANSPORT_UDP = 0;
    public static final int SIP_TRANSPORT_TCP = 1;
    public static final int SIP_TRANSPORT_TLS = 2;
    private static final boolean IS_POC_ENABLED = false;
    private static final boolean IS_WHITEBOARD_ENABLED = false;
    private static final boolean IS_GAMING_ENABLED = false;
    private static final boolean IS_DEBUG_FORMATTER_ENABLED = false;
    private static final int STATE_SIGNED_IN_FAILED = 1001;
    private static final int STACK_EVENT_403_RECEIVED = 1;
    private static final int STACK_EVENT_ADDRESS_CHANGED = 2;
    private static final int STACK_EVENT_INVITE_TIMEOUT = 3;
    private static final int STACK_EVENT_NO_RESPONSE = 4;
    private static final long MAX_SIGNOUT_DELAY = 5000L;
    public static final String CONFIG_FILE_PATH = "/com/meldevo/beam/app/config.xml";
    private static final boolean KEEP_WIFI_LOCK = true;

    /**
     * Runs once, when the class is first loaded. The JNI library must be loaded before nativeInit
     * or any other native method can link, and a failed load surfaces as an error during class
     * initialization. The boolean that nativeInit returns is not checked.
     */
    static
    {
        System.loadLibrary("BeamMeTo");
        nativeInit();
    }

    private String gameUri;
    private final InternalSettings internalSettings;
    private ClientLicensing clientLicensing;
    boolean ignoreHiPriInterfaceSetup;
    /**
     * True from signIn until the first registration success or failure callback, or until signOut
     * or terminate. It makes the registration success and failure reports fire at most once per
     * sign-in attempt.
     */
    private boolean isSigningIn;
    /**
     * Set when the stack reports a sign-in timeout for any activity other than 4. Cleared by
     * signIn, by a sign-in failure and when the stack reaches state 256. Read back through
     * isSignInTimingOut.
     */
    private boolean isTimingOut;
    private boolean isHuaweiUriFormattingEnabled;
    /**
     * Lets onSignInFailed raise at most one synthetic end-user message per attempt. Set by
     * onSignInFailed and by any real end-user message from the stack; reset by signIn and
     * resumeSignin.
     */
    private boolean isEndUserMessageInvoked;
    /**
     * Makes fireOnProvisionedEvent deliver onProvisioned to the services once. signOut and
     * terminate reset it, so the next provisioning success is delivered again.
     */
    private boolean isProvisionEventSent;
    private boolean isUriPostProcessInitialized;
    private long peer;
    private NetworkConfig networkConfig;
    private NetworkSelectionManager networkSelectionManager = NetworkSelectionManager.getInstance();
    /**
     * Null whenever no lock has been created or the last one was released, so manageWiFiLock
     * creates a fresh lock on demand.
     */
    private WifiManager.WifiLock wifiLock;
    private NativeAddressBookHandlerImpl nativeHandler;
    /**
     * Also kept outside the services map so provisioning callbacks (SMS timeout, MSISDN and OTP
     * requests) can reach it directly. Null until init has built the services.
     */
    private ProvisioningManagerImpl mProvManager;

    private final StackConfig stackConfig;
    /**
     * Last raw state from onClientStateChange, including values that are never forwarded to
     * setConnectionState; only logged, in onOtpRequired.
     */
    private int mStackClientState;
    /**
     * Set by onProvisioningSucceeded and never cleared in this class. Until it is true,
     * formatUriFromPhoneNumber returns null for every number.
     */
    private boolean mIsProvisioningSucceeded;
    /**
     * Last Wi-Fi calling state pushed out by configureVoiceService. It starts false, so a first
     * call with false changes nothing and fires no event.
     */
    private boolean mWifiCallingLastState;
    /**
     * Replaces the computed Wi-Fi calling state when stackConfig.wifiCallingSimulation is on.
     * Written by setWiFiCallingEnabled and read by isWiFiCallingEnabled.
     */
    private boolean mIsWifiCallingSimulated;

    private final Context context;
    private String domain;

    /**
     * Services keyed by name, filled by instantiateServices and emptied by terminate. Hashtable
     * does not keep insertion order, so each loop over values() visits services in hash order, not
     * in the order they were added; this covers init, state broadcasts, sign-in, sign-out and
     * terminate.
     */
    private final Hashtable<String, InternalService> services = new Hashtable<String, InternalService>();
    /**
     * Registered connection listeners, without duplicates. Callbacks loop over a copy taken under
     * the object lock, so a listener can add or remove listeners during a callback without
     * disturbing the loop in progress.
     */
    private final ArrayList<ConnectionStateListener> connectionStateListeners = new ArrayList<ConnectionStateListener>(3);
    private final ArrayList<OblafenClientListener> oblafenClientListeners = new ArrayList<OblafenClientListener>(3);
    private final UserPreferencesController userPreferencesController;
    private boolean isPortalMode = false;
    private DatabaseController database;
    private String pcapFilename = null;
    private String unknownContactName = "unknown";
    /**
     * Redirect details saved by onOpenWebPage. The URL and scheme are returned by getProvUrl and
     * getProvProtocol; they stay null until the stack asks for a web page.
     */
    private int provRedirectFlag;
    private String provRedirectProtocol;
    private String provRedirectUrl;

    /**
     * Construction only prepares Java-side helpers; no native client exists until init calls
     * nativeNew. The stack config is loaded here, so a missing or unreadable config makes the
     * constructor throw IllegalArgumentException. This object is passed as both listener arguments
     * to NetworkSelectionManager before init has run.
     */
    public OblafenClientImpl(Context ctx)
    {
        context = ctx;

        database = new DatabaseController(ctx);
        internalSettings = new InternalSettings(ctx);

        userPreferencesController = new UserPreferencesController(this);
        stackConfig = loadStackConfig(ctx);

        nativeHandler = new NativeAddressBookHandlerImpl(ctx, this, true);
        NetworkAccessHelper.setAndroidObjects(ctx);
        SecurityHelper.init();
        networkSelectionManager.init(ctx, this, this);
    }

    /**
     * Turns the IOException from ConfigLoader into an unchecked IllegalArgumentException whose
     * message names CONFIG_FILE_PATH, so the constructor needs no throws clause.
     */
    private StackConfig loadStackConfig(Context context)
    {
        try
        {
            return ConfigLoader.loadStackConfig(context);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new IllegalArgumentException("config file " + CONFIG_FILE_PATH + " can not be loaded");
        }
    }

    @Override
    public StackConfig getStackConfig()
    {
        return stackConfig;
    }

    @Override
    public boolean sendCapRequest(String event, String eventId, Map<String, String> values)
    {
        Log.log("OblafenClientImpl: sendCapRequest: event=", event, ", eventId=", eventId, ", values=", values);

        return nativeSendCapRequest(event, eventId, values);
    }

    public InternalSettings getInternalSettings()
    {
        return this.internalSettings;
    }

    /**
     * Logs the identity hash to standard output, asks native code to delete its object, then runs
     * the superclass finalizer.
     */
    @Override
    protected void finalize() throws Throwable
    {
        System.out.println("[D] OblafenClientImpl " + Integer.toHexString(hashCode()));
        nativeDelete();
        super.finalize();
    }

    public NativeAddressBookHandlerImpl getNativeAddressBookHandler()
    {
        return nativeHandler;
    }

    /**
     * The state comes straight from the native stack and is logged on every call. Nothing that
     * setConnectionState broadcasts is stored for this method to return.
     */
    @Override
    public int getConnectionState()
    {
        int state = nativeGetConnectionState();
        Log.logToSinks("OblafenClientImpl: getConnectionState: connection state=", state);
        return state;
    }

    @Override
    public String getLocalUserUri()
    {
        return nativeGetLocalIdentity();
    }

    /**
     * Keeps only the entries that contain "sip:" anywhere, in native order. Example: a native
     * result ["sip:a@x", "tel:+100"] gives ["sip:a@x"]. A null native array gives null, while an
     * array with no SIP entries gives an empty array.
     */
    @Override
    public String[] getLocalUserUris()
    {
        final String[] uris = nativeGetLocalIdentities();
        if (uris == null)
        {
            return null;
        }
        // Keep SIP URIs only
        final List<String> list = new LinkedList<String>();
        for (final String uri : uris)
        {
            Log.logToSinks("OblafenClientImpl: getLocalUserUris: input: uri=", uri);
            if (uri.contains("sip:"))
            {
                list.add(uri);
            }
        }
        final String[] res = list.toArray(new String[list.size()]);
        for (final String uri : res)
        {
            Log.logToSinks("OblafenClientImpl: getLocalUserUris: output: uri=", uri);
        }
        return res;
    }

    public String getDomain()
    {
        return domain;
    }

    /**
     * Returns null for names never registered and for optional services that were not enabled
     * (webgw, probe, cab, groupchat). After terminate has cleared the map it returns null for
     * every name.
     */
    @Override
    public BuddyService getService(String serviceName)
    {
        return services.get(serviceName);
    }

    private static native String nativeGetConfig(String key);

    private static native void setAppVersion(String version);

    private static native void setAppDataDirectory(String dir);

    private static native void setIncomingFilesFolder(String dir);

    /**
     * getDatabasePath only builds a path and creates no file. The file name serves only to reach
     * its parent, the app's database folder, which becomes the native data directory.
     */
    public static void configDbDirectory(Context context)
    {
        setAppDataDirectory(context.getDatabasePath("dummy.db3").getParent());
    }

    public static native String getBuildSignature();

    private native void nativeNew(Map<String, String> settings);

    private synchronized native void nativeDelete();

    private native void nativeOnUserAction(int action);

    private native void nativeOnAppStateChanged(int state);

    private native void nativeSetDisplayName(String displayName);

    private native String nativeGetDisplayName();

    private native void nativeAddProxy(String ip, int port);

    private static native boolean nativeInit();

    private native void nativeSetUserIdentity(String identity, String password, String realm);

    private static native void nativeSetConfig(String key, String value);

    private native void nativeSetEmergencyAddress(String icon, boolean isUserConfigured);

    private native EmergencyAddress[] nativeGetEmergencyAddresses();

    private native int nativeGetConnectionState();

    private native String nativeGetLocalIdentity();

    private native String[] nativeGetLocalIdentities();

    private native void nativeProvisioning();

    private native void nativeResumeSignIn(int uiVisible);

    private native void signInNative();

    private native boolean nativeIsProvisioned();

    private native void nativeExpireProvData();

    private native void nativeReinitProvisioning();

    private native void signOutNative();

    private native void nativeSignOutAndDeprovision();

    private native void nativeDisposeSystemMessage(String systemMessageID);

    private native void nativeSendFeedback(String id, int vote, String text);

    private native String nativeFormatUriFromPhoneNumberForCall(String phoneNumber);

    private native String nativeFormatUriFromPhoneNumber(String phoneNumber);

    private native String nativeFormatUriFromPhoneNumberForCapabilitiesPolling(String phoneNumber);

    private native int nativeGetProvisioningState();

    private native void nativeSetTelusServices(boolean set1, boolean set2);

    private native int nativeGetMobileTech();

    private native void nativeConfigureVoice(boolean isCsPriority);

    private native String nativeGetCoolVoiceDialString(String phoneNumber);

    private native void nativeEnableWifiCalling();

    private native void nativeDisableWifiCalling();

    private native boolean nativeIsWifiCallingActive();

    private native boolean nativeIsCoolVoiceEnabled();

    private native void nativeStartCap(String captable, String country);

    private native void onConnectivityChange();

    private native void nativeDisableClient(int state);

    private native void nativeDeregisterStaleRegs();

    private native void nativeJoltTimerThread();

    private native int nativeGetNextTimerEvent();

    private native void nativeEnableKeepAlive();

    private native void nativeDisableKeepAlive();

    private native void nativeOnWebPageRedirected(String urlStr);

    private native void nativeSubscribeToMwi(String identity);

    private native void onPushNotification(String data);

    private native boolean isGaming();

    private native void nativeFireOmaReconfigured();

    private native void nativeRefreshRegistration();

    final native void nativeRefreshNetworkAccess();

    private native void nativeOnReprovisionCode(String reprovCode);

    private native void nativeProvisionWithPhoneNumber(String phoneNumber, String countryIndex);

    private native void nativeProvisionWithSMSCode(String smsCode);

    private native String[] nativeGetCountryNames();

    private native String[] nativeGetCountryCodes();

    private native int nativeGetCountryIndex();

    private native boolean nativeValidateAddress(EmergencyAddress address);

    private native String nativeGetSetting(String name);

    private native Map<String, String> nativeGetAllSettings();

    private native boolean nativeIsLocalIdentity(String uri);

    private native boolean nativeIsClientReady();

    private native void nativeResetDisabled();

    private static native void nativeStartPcapTrace(String filename, boolean append);

    private static native void nativeStopPcapTrace();

    private native boolean nativeSendCapRequest(String event, String eventId, Map values);

    private static native boolean nativeLoadConfig(String path, Object values);

    private native void nativeAcceptEndUserMessage(String messageId, String sessionId);

    private native void nativeRejectEndUserMessage(String messageId);

    private static native int nativeCpuCount();

    private static native int nativeCpuFamily();

    private native void nativeRespondEndUserConfirmation(String requestId, int type, String value);

    private void onAutoconfigMessage(String messageTitle, String messageBody, int flags)
    {
    }

    private void scheduleWakeUp(long time)
    {
    }

    private native void initClient(String domain, String transportString, String proxyAddr, boolean logStderr);

    private native String nativeFormatNumberForLocal(String number);

    /**
     * Sets up everything sign-in relies on. It creates the native peer from the NetworkConfig
     * values, writes version, carrier and feature keys, starts the native client, then builds and
     * initializes the services and broadcasts state 0. Keys set before initClient are already in
     * the native store when the client starts. If a service fails onInit, init stops with an
     * OblafenException and skips the licensing, video format and pcap steps that follow.
     */
    @Override
    public void init(String domain, int transport, String proxy, String gameUri, NetworkConfig networkConfig) throws OblafenException
    {
        networkConfig.dump();
        // Stored before any getConfig call, because getConfig falls back to this NetworkConfig
        // whenever the native store has no value.
        this.networkConfig = networkConfig;
        this.domain = domain;

        SecurityHelper.readPreloadedCertsFromResFolder(this, context);

        // The native peer is created here: after the preloaded certificates are read and before
        // any instance native call below.
        nativeNew(networkConfig.getValues());

        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        // A missing package or version only skips the two version keys; init goes on.
        try
        {
            final PackageInfo info = pm.getPackageInfo(packageName, 0);
            setConfig("Client.Version", info.versionName);
            setConfig("Client.LongVersion", "Android-" + info.versionName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Carrier.name is written once here; refreshNetworkAccess writes it again whenever the
        // stack reports ready.
        final String carrierName = getCarrierName();
        Log.log("OblafenClientImpl init: carrierName=", carrierName);
        setConfig("Carrier.name", carrierName);

        initCap();

        // The same directory as configDbDirectory gives: the parent of a path inside the app's
        // database folder.
        final String dir = context.getDatabasePath("dummy.db3").getParent();
        setAppDataDirectory(dir);

        setIncomingFilesFolder(Environment.getExternalStorageDirectory().getAbsolutePath());
        final String disableRcsExtensionTag = networkConfig.getValue("Client.DisableRcsExtensionTag");
        // Only an exact "0" sets the fixed extension flags. A missing key or any other value
        // leaves CustomSession.ExtensionFlags untouched.
        if ("0".equals(disableRcsExtensionTag))
        {
            Log.log("OblafenClientImpl init: disableRcsExtensionTag=", disableRcsExtensionTag);
            setConfig("CustomSession.ExtensionFlags", "486");
        }

        if (getStackConfig().noHeaderEnrichment)
        {
            setConfig("RCSe.AutoConfig.NoHeaderEnrichment", "1");
        }

        initClient(domain, String.valueOf(transport), proxy, false);

        userPreferencesController.init();
        this.gameUri = gameUri;

        // Portal mode is on only for "on" in any letter case. Any other value, or a missing key,
        // leaves it off.
        final String strMode = networkConfig.getValue("portal_mode");
        if (strMode != null && strMode.equalsIgnoreCase("on"))
        {
            isPortalMode = true;
        }

        TaskScheduler.init();

        // Depends on the native client and networkConfig from the steps above, because the cab and
        // group-chat checks read their settings through getConfig.
        instantiateServices();
        // Runs after the map is filled, so both the services and the connection listeners receive
        // the initial state 0.
        setConnectionState(0);
        clientLicensing = new ClientLicensing();
        clientLicensing.setListener(this);

        // A result of 2 from the camera check switches video output to I420; any other result
        // keeps the native default.
        if (CameraSwitcher.isUseOpenGLVideOut(false) == 2)
        {
            setConfig("VideoMediaSession.OutputFormat", "I420");
        }

        MMtelSessionImpl.nativeInit();

        // Starts a pcap trace on every init, passing deleteAll as false to the cleanup step.
        startPcapTrace(false);
    }

    /**
     * Returns the first non-null entry of the active subscription list. It returns null below API
     * 22 (LOLLIPOP_MR1), when the list is null or has no non-null entry, or when reading it throws
     * SecurityException, as it does without phone-state permission.
     */
    private static SubscriptionInfo getFirstActiveSim(Context context)
    {
        SubscriptionInfo firstSim = null;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            return null;
        }
        try
        {
            SubscriptionManager subManager = SubscriptionManager.from(context);
            List<SubscriptionInfo> subInfoList = subManager.getActiveSubscriptionInfoList();

            if (subInfoList != null)
            {

                // The first pass only logs every subscription; the second pass picks the first
                // non-null one. Example: [null, simA, simB] logs simA and simB, then returns simA.
                for (int i = 0; i < subInfoList.size(); i++)
                {
                    final SubscriptionInfo subScriptionInfo = subInfoList.get(i);
                    if (subScriptionInfo != null)
                    {
                        Log.log("OblafenClientImpl ", " SIM subscriptionInfo=", subScriptionInfo.toString());
                    }
                }

                for (int i = 0; i < subInfoList.size(); i++)
                {
                    final SubscriptionInfo subScriptionInfo = subInfoList.get(i);
                    if (subScriptionInfo != null)
                    {
                        firstSim = subScriptionInfo;
                        break;
                    }
                }

            }
        }
        catch (SecurityException se)
        {
            Log.log("OblafenClientImpl ", " getFirstActiveSim exception=", se.getStackTrace());
            firstSim = null;
        }

        return firstSim;
    }

    /**
     * Builds the carrier name from the first active SIM and falls back to the SIM operator name
     * from TelephonyManager. The literal placeholders "null" and "No network connection" become
     * "". Each getFirstActiveSim call queries SubscriptionManager again.
     */
    private String getCarrierName()
    {
        String name = "";

        if (OblafenClientImpl.getFirstActiveSim(getContext()) != null)
        {
            name = OblafenClientImpl.getFirstActiveSim(getContext()).getDisplayName().toString();

            String carrierName = OblafenClientImpl.getFirstActiveSim(getContext()).getCarrierName().toString();
            // Example: display name "Alpha" with carrier name "Alpha Mobile" keeps "Alpha". With
            // display name "Foo" and carrier name "X – Beta", splitting on en or em dash gives ["X
            // ", " Beta"], and the name becomes " Beta" with its leading space.
            if (carrierName.contains(name))
            {
                Log.logToSinks("OblafenClientImpl: getCarrierName (getFirstActiveSim) 1: name=", name);
            }
            else
            {
                Log.logToSinks("OblafenClientImpl: getCarrierName (getFirstActiveSim) 2: name=", carrierName);

                final String[] dashes = carrierName.split("[\u2013\u2014]");

                // For names longer than one character the last dash piece wins. A name with no
                // dash splits into a single piece, which is the whole name.
                if (carrierName.length() > 1)
                {
                    name = dashes[dashes.length - 1];
                    Log.logToSinks("OblafenClientImpl: getCarrierName (getFirstActiveSim) 2.5: name=", name);
                }
                else
                {
                    name = carrierName;
                }
            }

        }

        // The placeholder check runs both before and after the TelephonyManager fallback, so a
        // placeholder from either source ends up as "".
        if (name.equals("null") || name.equals("No network connection"))
        {
            name = "";
        }
        if (name.isEmpty())
        {
            final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            name = manager.getSimOperatorName();
            Log.logToSinks("OblafenClientImpl: getCarrierName (TelephonyManager): name=", name);
        }

        if (name.equals("null") || name.equals("No network connection"))
        {
            name = "";
        }

        return name;
    }

    /**
     * Uses the SIM's carrier name directly, without the display-name comparison. Its fallback is
     * TelephonyManager's network operator name, which names the network currently serving the
     * device rather than the SIM's operator.
     */
    private String getRoamingCarrierName()
    {
        String roamingNetworkName = "";
        if (OblafenClientImpl.getFirstActiveSim(getContext()) != null)
        {
            roamingNetworkName = OblafenClientImpl.getFirstActiveSim(getContext()).getCarrierName().toString();
            Log.logToSinks("OblafenClientImpl: getRoamingCarrierName (getFirstActiveSim()): name=", roamingNetworkName);
        }
        if (roamingNetworkName.equals("null") || roamingNetworkName.equals("No network connection"))
        {
            roamingNetworkName = "";
            Log.logToSinks("OblafenClientImpl: getRoamingCarrierName (No network connection): name=", roamingNetworkName);
        }
        if (roamingNetworkName.isEmpty())
        {
            final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            roamingNetworkName = manager.getNetworkOperatorName();
            Log.logToSinks("OblafenClientImpl: getRoamingCarrierName (TelephonyManager): name=", roamingNetworkName);
        }
        if (roamingNetworkName.equals("null") || roamingNetworkName.equals("No network connection"))
        {
            roamingNetworkName = "";
            Log.logToSinks("OblafenClientImpl: getRoamingCarrierName (No network connection): name=", roamingNetworkName);
        }

        return roamingNetworkName;
    }

    /**
     * Applies the voice and video bearer override only when Wi-Fi calling is enabled in
     * stackConfig. A stored USER_PREF_VOICE_VIDEO_BEARER wins. When it is unset, "15" is used if
     * VoIP calls are visible, and otherwise nothing is written. Example: no stored value and
     * visible calls write "15" to the voice key, and to the video key too if video calls are
     * enabled.
     */
    private void initVoipConfigs(boolean reconfigure)
    {
        if (stackConfig.wifiCallingEnabled)
        {
            String defaultValue = null;
            if (isVoipCallVisible())
            {
                defaultValue = "15";
            }
            String value = PreferencesController.getPreference(context, "USER_PREF_VOICE_VIDEO_BEARER", defaultValue);
            Log.logToSinks("OblafenClientImpl: initVoipConfigs: value=", value, ", triggerStackReload=",reconfigure);
            if (value != null)
            {
                setConfig("OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]", value);
                if (isVideoCallEnabled())
                {
                    setConfig("OverrideOma[APPLICATION/SERVICES/rcsIPVideoCallAuth]", value);
                }

                // Asks the stack to re-read its OMA config only when a value was written and the
                // caller asked for it; signIn passes true.
                if(reconfigure)
                {
                    fireOmaReconfigured();
                }
            }
        }
    }

    /**
     * Returns false when visibility control is off in stackConfig. Otherwise only an exact "0" in
     * Client.VoipCall.Visible hides VoIP calls, and a missing key counts as visible.
     */
    private boolean isVoipCallVisible()
    {
        boolean isVisible = false;
        if (stackConfig != null && stackConfig.isVoipCallVisibilityEnabled)
        {
            final String value = getConfig("Client.VoipCall.Visible");
            isVisible = !"0".equals(value);
        }
        Log.log("OblafenClientImpl isVoipCallVisible: isVoipVisible=", isVisible );
        return isVisible;
    }

    @Override
    public void fireOmaReconfigured()
    {
        Log.logToSinks("OblafenClientImpl: fireOmaReconfigured");
        nativeFireOmaReconfigured();
    }

    /**
     * Passes the stack's completion status to every client listener from a snapshot. A listener
     * that throws is logged, and the rest still run.
     */
    private void onOmaReconfiguredComplete(int status)
    {
        Log.logToSinks("OblafenClientImpl: onOmaReconfiguredComplete: status=", status);
        OblafenClientListener[] listeners = getOblafenClientListeners();
        for(OblafenClientListener listener: listeners)
        {
            try
            {
                listener.onOmaReconfiguredComplete(status);
            }
            catch (Throwable e)
            {
                Log.logException(e,"OblafenClientImpl: exception in listener");
            }
        }
    }

    /**
     * Uses the same snapshot-and-isolate pattern as onOmaReconfiguredComplete. Called from
     * onProvisioningFailed for a forced update.
     */
    private void fireOnForceUpgrade(String title, String message) {
        OblafenClientListener[] listeners = getOblafenClientListeners();
        for(OblafenClientListener listener: listeners) {
            try {
                listener.onForceUpgrade(title,message);
            } catch (Throwable e) {
                Log.logException(e,"OblafenClientImpl: exception in listener");
            }
        }
    }

    public void addProxy(String address, int port)
    {
        Log.logToSinks("OblafenClientImpl: addProxy " + "addr=" + address);
        nativeAddProxy(address, port);
    }

    public String getUnknownContactName()
    {
        return unknownContactName;
    }

    public void setUnknownContactName(String name)
    {
        unknownContactName = name;
    }

    private void showToastAsync(String string)
    {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Only the exact value "1" enables it; a missing key or any other value gives false.
     */
    private boolean useSdump()
    {
        String b = getConfig("sdump");
        return "1".equals(b);
    }

    /**
     * Clears old trace files, creates a new trace path and records it in LogCleaner and in the
     * HIDDEN_LAST_USED_PCAP_FILE preference, then starts native capture in append mode. The
     * USER_PREF_TOGGLE_PCAP_KEY value is read here only for logging; tracing starts whatever it
     * says. Any exception is printed and swallowed.
     */
    @Override
    public void startPcapTrace(boolean deleteAll)
    {
        try
        {
            Log.logToSinks("OblafenClientImpl: startPcapTrace: cleanAll=",deleteAll);
            boolean doTrace = PreferencesController.getBooleanPreference(context, "USER_PREF_TOGGLE_PCAP_KEY", false, true);
            Log.logToSinks("OblafenClientImpl: startPcapTrace: pcapFilename=", LogCleaner.getInstance().getPcapFilename(), ", doTrace=",
                    doTrace);

            LogCleaner.getInstance().cleanLogTraceFiles(deleteAll, false);
            final String filename = LogCleaner.newTraceFilePath(context);
            LogCleaner.getInstance().setPcapFilename(filename);
            Log.logToSinks("OblafenClientImpl: startPcapTrace: !ENABLE_CAPS");
            Log.logToSinks("OblafenClientImpl: startPcapTrace: pcapFilename=", filename);

            PreferencesController.setPreference(context, "HIDDEN_LAST_USED_PCAP_FILE", filename);

            // Reads the filename back from LogCleaner, so native capture writes to the path just
            // stored there.
            nativeStartPcapTrace(LogCleaner.getInstance().getPcapFilename(), true);

            showToastAsync("Log traces started");
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns early only when the trace preference is off and no trace file is recorded. Otherwise
     * it forgets the filename, stops native capture and deletes all trace files.
     */
    @Override
    public void stopPcapTrace()
    {
        try
        {
            Log.logToSinks("OblafenClientAbstract: stopPcapTrace");
            final boolean doTrace = PreferencesController.getBooleanPreference(context, "USER_PREF_TOGGLE_PCAP_KEY", false, true);
            Log.logToSinks("OblafenClientAbstract: stopPcapTrace: pcapFilename=", LogCleaner.getInstance().getPcapFilename(), ", doTrace=", doTrace);

            if (!(doTrace || LogCleaner.getInstance().getPcapFilename() != null))
            {
                return;
            }
            LogCleaner.getInstance().setPcapFilename((String) null);

            nativeStopPcapTrace();
            LogCleaner.getInstance().cleanLogTraceFiles(true, false);

            // Toast.makeText needs a thread with a Looper. On any other thread its exception is
            // caught below, after the trace has already stopped and the files are gone.
            Toast.makeText(getContext(), "Log traces stopped and files deleted", Toast.LENGTH_LONG).show();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns 0 when NetworkAccessHelper rejects the read with IllegalArgumentException; the bound
     * network handle is only logged.
     */
    private int getMobileTechnology()
    {
        int mobileTechnology = 0;
        try
        {
            Log.logToSinks("OblafenClient: getMobileTechnology: boundNetworkHandle=", networkSelectionManager.getBoundNetworkHandle() );
            int techType = NetworkAccessHelper.readNetTechnology(context, null);
            mobileTechnology = techType;
        }
        catch (IllegalArgumentException e)
        {
            Log.logException(e,"OblafenClientImpl: Could not read network technology");
        }

        return mobileTechnology;
    }

    /**
     * With a SIM present, compares its getDataRoaming() value with 1. Without one, it asks
     * NetworkAccessHelper, and an IllegalArgumentException there leaves the result false.
     */
    private boolean getIsRoaming()
    {
        boolean result = false;

        final SubscriptionInfo firstActiveSim = getFirstActiveSim(getContext());
        if (firstActiveSim != null)
        {
            result = 1 == getFirstActiveSim(getContext()).getDataRoaming();
        }
        else
        {
            try
            {
                result = NetworkAccessHelper.readRoaming(context);
            }
            catch (IllegalArgumentException e)
            {
                Log.logException(e,"OblafenClientImpl: Could not read roaming");
            }
        }
        return result;
    }

    /**
     * Returns null when reading the access info throws SecurityException, so callers must accept a
     * null access string.
     */
    private String getNetworkAccessString()
    {
        try
        {
            Log.logToSinks("OblafenClient: getNetworkAccessString: currentBoundNetworkHandled=",
                    networkSelectionManager.getBoundNetworkHandle());
            String networkAccesString = NetworkAccessHelper.readAccessInfo(context);
            Log.logToSinks("OblafenClient: getNetworkAccessString: accessInfo=", networkAccesString);

            return networkAccesString;
        }
        catch (SecurityException e)
        {
            Log.logToSinks("OblafenClientImpl: updateNetworkAccess: getNetworkAccessString cannot return value due to SecurityException");
            return null;
        }
    }

    /**
     * Creates and acquires a full Wi-Fi lock only when the device is on Wi-Fi, no lock exists yet
     * and the native state is neither 0 nor 50. Off Wi-Fi it releases any lock it holds. On Wi-Fi
     * with the state at 0 or 50, an existing lock is left alone. Exceptions are printed and
     * swallowed.
     */
    private void manageWiFiLock()
    {
        try
        {
            final boolean isConnectedToWiFi = NetworkAccessHelper.isConnectedToWiFi(context);
            Log.logToSinks("OblafenClientImpl: manageWiFiLock: isConnectedToWiFi=",
                    isConnectedToWiFi);
            if (isConnectedToWiFi && KEEP_WIFI_LOCK)
            {
                if (wifiLock == null)
                {
                    final int state = getConnectionState();

                    if (state != 50 && state != 0)
                    {

                        final WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        wifiLock = wifiMan.createWifiLock(WifiManager.WIFI_MODE_FULL, getClass().getName());
                        wifiLock.acquire();
                        Log.logToSinks("OblafenClientImpl: manageWiFiLock: WIFI_LOCK acquired: isHeld=",wifiLock.isHeld());
                    }
                }
            }
            else
            {
                releaseWiFiLock();
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Releases the lock only if it is still held, then drops the reference in either case so the
     * next manageWiFiLock call can create a fresh one.
     */
    private void releaseWiFiLock()
    {
        if (KEEP_WIFI_LOCK)
        {
            if (wifiLock != null)
            {
                if (wifiLock.isHeld())
                {
                    wifiLock.release();
                    Log.logToSinks("OblafenClientImpl: manageWiFiLock: WIFI_LOCK released");
                }
                wifiLock = null;
            }
        }
    }

    /**
     * Services are stored by name, so a second put with the same key replaces the first instance,
     * and only the last one gets onInit. A OblafenException from onInit is rethrown as it is, and
     * any other exception is wrapped with code 8. In both cases init stops, and the services that
     * already started are left in the map.
     */
    private void instantiateServices() throws OblafenException
    {
        final InternalService imService = new InstantMessagingServiceImpl(this);
        services.put("im", imService);

        final InternalService buddyListService = new BuddyListServiceImpl(this, gameUri);
        services.put("buddylist", buddyListService);

        final InternalService avatarManager = new AvatarServiceImpl(this);
        services.put("avatar", avatarManager);

        final InternalService historyService = new HistoryServiceImpl(this);
        services.put("history", historyService);

        final InternalService voicemailService = new VoicemailServiceImpl(this);
        services.put("voicemail", voicemailService);

        final InternalService snasService = new SnasServiceImpl(this);
        services.put("snas", snasService);

        final InternalService mediaService = new MediaServiceImpl(this);
        services.put("media", mediaService);

        final InternalService service = new SnasServiceImpl(this);
        services.put("snas", service);

        final InternalService contactService = new ContactManagementServiceImpl(this);
        services.put("ContactManagementService", contactService);

        final InternalService eventsService = new EventsServiceImpl(this);
        services.put("events", eventsService);

        final InternalService guestAccountService = new GuestAccountServiceImpl(this);
        services.put("guestaccounts", guestAccountService);

        if (stackConfig.webGwEnabled)
        {
            final WebGatewayServiceImpl webGwService = new WebGatewayServiceImpl(this);
            services.put("webgw", webGwService);
        }

        if (stackConfig.webGwEnabled)
        {
            final WebGatewayServiceImpl webGwService = new WebGatewayServiceImpl(this);
            services.put("webgw", webGwService);
        }

        final InternalService chatService = new RcsMessagingServiceImpl(this);
        services.put("chat", chatService);

        final InternalService videoshare = new VideoShareServiceImpl(this);
        services.put("videoshare", videoshare);

        final InternalService telephonyService = new TelephonyServiceImpl(this);
        services.put("telephony", telephonyService);

        if (stackConfig.probeEnabled)
        {
            final InternalService probeService = new ProbeServiceImpl(this);
            services.put("probe", probeService);
        }

        final InternalService locationService = new LocationServiceImpl(this);
        services.put("location", locationService);

        final InternalService fileTransferService = new FileTransferSerializedServiceImpl(this);
        services.put("ft2", fileTransferService);

        // Also kept in mProvManager so provisioning callbacks can reach it without a map lookup.
        mProvManager = new ProvisioningManagerImpl(this);
        services.put("ProvisioningManager", mProvManager);

        final InternalService sessionService = new SessionServiceImpl(this);
        services.put("sessionService", sessionService);

        final InternalService callPlusService = new EnrichedCallPlusServiceImpl(this);
        services.put("callplus", callPlusService);

        final InternalService messageStoreService = new MessageStoreServiceImpl(this);
        services.put("message_store", messageStoreService);

        // cab service is enabled only if client.cab is set to 1
        final String enableCab = getConfig("client.cab");
        if ("1".equalsIgnoreCase(enableCab))
        {
            final InternalService cabService = new CabServiceImpl(this);
            services.put("cab", cabService);
            Log.log(new Object[]{"OblafenClientImpl : CabService enabled"});
        }

        // Follows the same rule as the cab check: the group-chat service is added only for the
        // value "1", in any letter case.
        final String enableRcsGroupChat = getConfig("RcsGroupChatNew");
        if ("1".equalsIgnoreCase(enableRcsGroupChat))
        {
            final InternalService groupChatService = new RcsGroupChatServiceImpl(this);
            services.put("groupchat", groupChatService);
            Log.log(new Object[]{"OblafenClientImpl : RcsGroupChatService enabled"});
        }

        // onInit runs only after every service is in the map, so a service can look up another
        // during its own init. The loop follows Hashtable order, not the order of the puts.
        for (final InternalService internalService : services.values())
        {
            try
            {
                // lets the catch below compile
                if (false)
                {
                    throw (OblafenException) null;
                }
                internalService.onInit(this);
            }
            catch (final OblafenException e)
            {
                Log.logException(e, "OblafenClientImpl: failed to init service: ",internalService.getName() );
                throw e;
            }
            catch (final Exception e)
            {
                Log.logException(e,"OblafenClientImpl: failed to init service: ", internalService.getName() );
                throw new OblafenException(8, e);
            }
        }
    }

    /**
     * Adding a listener that is already registered does nothing; duplicates are judged by the
     * listener's equals.
     */
    @Override
    public synchronized void addConnectionStateListener(ConnectionStateListener listener)
    {
        if (!connectionStateListeners.contains(listener))
        {
            connectionStateListeners.add(listener);
        }
    }

    public synchronized void removeConnectionStateListener(ConnectionStateListener listener)
    {
        connectionStateListeners.remove(listener);
    }

    /**
     * Uses the same duplicate check as the connection listeners; snapshots for callbacks come from
     * getOblafenClientListeners.
     */
    @Override
    public void addOblafenClientListener(OblafenClientListener listener)
    {
        if (!oblafenClientListeners.contains(listener))
        {
            oblafenClientListeners.add(listener);
        }
    }

    public void removeOblafenClientListener(OblafenClientListener listener)
    {
        oblafenClientListeners.remove(listener);
    }

    // ---------------------------------------------------------------------
    // Oblafen client interface
    // ---------------------------------------------------------------------

    @Override
    public void setUserIdentity(String identity, String password, String realm)
    {
        nativeSetUserIdentity(identity, password, realm);
    }

    /**
     * Throws OblafenException(5) when the state is -1. The flags are reset before native sign-in so
     * that the registration callbacks fire once for this attempt. The Wi-Fi lock is checked while
     * the state is already 100, so it can be taken before registration.
     */
    @Override
    public void signIn() throws OblafenException
    {
        verifyState();
        setConnectionState(100);
        isSigningIn = true;
        isEndUserMessageInvoked = false;
        isTimingOut = false;
        manageWiFiLock();
        // The display name and the Cap keys are pushed before signInNative, so they are already in
        // the native store when sign-in starts.
        setLocalDisplayName();
        initCap();
        signInNative();
        // Wi-Fi calling and the VoIP bearer override are applied after native sign-in is
        // requested. initVoipConfigs(true) then asks the stack to reload its OMA config.
        configureWiFiCallingService();
        initVoipConfigs(true);
    }

    /**
     * When Cap is enabled in stackConfig, sets the Cap product name, a fixed revision, the device
     * model and the manufacturer. getPackageInfo serves only as a check: if the app's own package
     * cannot be found, the exception skips all four keys. Runs in init and again on each signIn.
     */
    private void initCap()
    {
        if (stackConfig.isCapEnabled)
        {
            try
            {
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                Log.logToSinks(new String[]{"OblafenClientImpl: initCap"});
                setConfig("Cap2.ProductName", stackConfig.productName);
                setConfig("Cap2.Revision", "860");
                setConfig("Cap.Device.Model", Build.DEVICE);
                setConfig("Cap.Device.Manufacturer", Build.MANUFACTURER);
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private boolean isSummitLabConfig()
    {
        return BeamApp.getOblafenConfig().acsUrl.contains("provisioning-test.example");
    }


    /**
     * Works out whether Wi-Fi calling should be active (user preference on, SSID allowed,
     * connected to Wi-Fi) and hands the result to configureVoiceService. Nothing happens when
     * Wi-Fi calling is off in stackConfig or VoIP is not allowed, so the last pushed state stays
     * as it was.
     */
    private void configureWiFiCallingService()
    {
        if (stackConfig.wifiCallingEnabled && isVoIPAllowed())
        {
            boolean isWiFiCallingEnabled = PreferencesController.isWifiCallingEnabled(context);
            boolean isConnectedToWiFi = NetworkAccessHelper.isConnectedToWiFi(context);
            boolean isWiFiWhiteListed = isWifiSSIDWhiteListed();
            boolean isEnabled = isWiFiCallingEnabled && isWiFiWhiteListed && isConnectedToWiFi;
            Log.logToSinks("OblafenClientImpl: configureWiFiCallingService: isWiFiCallingEnabled=", isWiFiCallingEnabled,
                    " isWiFiWhiteListed=", isWiFiWhiteListed, ", isConnectedToWiFi=", isConnectedToWiFi);
            configureVoiceService(isEnabled);
        }
    }

    private void configureVoiceService(boolean enabled)
    {
        Log.logToSinks("OblafenClientImpl: configureVoiceService: isEnabled=", enabled);
        // Only a change from the last pushed state toggles the call activity alias and notifies
        // listeners; repeated calls with the same value do nothing.
        if (mWifiCallingLastState != enabled)
        {
            mWifiCallingLastState = enabled;
            enableCallActivity(enabled);
            fireOnWiFiCallStateChanged(enabled);
        }
    }

    /**
     * Enables or disables this package's CallActivityAlias component through ActivityTracker;
     * failures are printed and ignored.
     */
    private void enableCallActivity(boolean enabled)
    {
        try
        {
            final ComponentName componentName = new ComponentName(context.getPackageName(), "com.meldevo.beam.CallActivityAlias");
            ActivityTracker.setBadgeComponentEnabled(context, componentName, enabled);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pushes a display name to the stack only when display names are enabled. The name comes from
     * the vCard profile when that is enabled, and from USER_PREF_DISPLAY_NAME otherwise. An empty
     * profile name or a missing preference leaves the stack's name unchanged. Called from signIn
     * and after each first registration.
     */
    private void setLocalDisplayName()
    {

        try
        {
            if (stackConfig.displayNameEnabled)
            {
                if (stackConfig.profileVcardEnabled)
                {
                    MyProfile.clearInstance();
                    final String displaName = MyProfile.getInstance(context).getProfile().getFullName();
                    if (!TextUtils.isEmpty(displaName))
                    {
                        setDisplayName(displaName);
                    }
                }
                else
                {
                    final String displayName = PreferencesController.getPreference(getContext(), "USER_PREF_DISPLAY_NAME", null);

                    if (displayName != null)
                    {
                        setDisplayName(displayName);
                    }
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the caller, polling the native state every 500 ms until it reads 0. The elapsed-time
     * check runs after each sleep, so the wait ends at the first check past 5000 ms, somewhere
     * between 5 and 5.5 s. An interrupt only cuts one sleep short, and polling goes on.
     */
    private void waitForSignedOut()
    {
        // 5 seconds maximum to wait for signout
        final long MAX_DELAY = 5000;

        final long start = System.currentTimeMillis();
        int connectionState = getConnectionState();
        while (connectionState != 0)
        {
            try
            {
                Log.logToSinks("OblafenClient: waitForSignedOut");
                Thread.sleep(500);
            }
            catch (final InterruptedException e)
            {
            }
            if (System.currentTimeMillis() - start > MAX_DELAY)
            {
                Log.logToSinks("OblafenClient: signOut: maximum delay elapsed");
                break;
            }
            connectionState = getConnectionState();
        }
    }

    /**
     * Shared by terminate() and deprovision(). Only when the native state is 256 are services and
     * listeners told about the sign-out (state 50 broadcast, then onSignOut), and only then does
     * fullDeprovision reach native code. The rest runs in every case: services are terminated and
     * removed; the database, address book handler and licensing are released; pcap stops;
     * preferences are terminated; and the native object is deleted.
     */
    private void terminate(boolean fullDeprovision)
    {
        Log.log(new Object[]{"OblafenClientImpl: terminate"});

        isSigningIn = false;
        isProvisionEventSent = false;

        if (256 == getConnectionState())
        {
            Log.log(new Object[]{"OblafenClientImpl: terminate: need to sign out"});
            setConnectionState(50);
            fireOnSignOutEvent();
            if (fullDeprovision)
            {
                Log.log(new Object[]{"OblafenClientImpl: terminate: deprovision native"});
                nativeSignOutAndDeprovision();
                Log.log(new Object[]{"OblafenClientImpl: terminate: deprovision native done"});
            }
        }

        Log.log(new Object[]{"OblafenClientImpl: terminate: terminating all services"});
        releaseWiFiLock();
        // Services are terminated before the map is cleared, so getService returns null afterwards
        // and later broadcasts reach no service.
        for (final InternalService service : services.values())
        {
            Log.log("OblafenClientImpl: terminate: terminate service: ", service.getName());
            service.terminate();
        }
        services.clear();

        Log.log(new Object[]{"OblafenClientImpl: terminate: release database"});
        // After these steps getDatabase, getNativeAddressBookHandler and getClientLicensing all
        // return null.
        if (database != null)
        {
            database.release();
            database = null;
        }
        if (nativeHandler != null)
        {
            nativeHandler.terminate();
            nativeHandler = null;
        }
        if (clientLicensing != null)
        {
            clientLicensing.setListener(null);
            clientLicensing = null;
        }

        try
        {
            Log.log(new Object[]{"OblafenClientImpl: terminate: nativeStopPcapTrace"});
            nativeStopPcapTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.log(new Object[]{"OblafenClientImpl: terminate: terminate preferences"});
        userPreferencesController.terminate();

        Log.log(new Object[]{"OblafenClientImpl: terminate: nativeDelete"});
        // nativeDelete comes last, after every Java-side release above.
        nativeDelete();
        Log.log(new Object[]{"OblafenClientImpl: terminate: done"});
    }

    /**
     * Full teardown that also deprovisions natively, but only if the stack is in state 256 at that
     * moment.
     */
    @Override
    public void deprovision()
    {
        terminate(true);
    }

    /**
     * Throws OblafenException(5) when the native state is -1. Services and listeners learn of the
     * sign-out (state 50, then onSignOut) before native sign-out is requested. The call then
     * blocks in waitForSignedOut for up to about 5 s.
     */
    @Override
    public void signOut() throws OblafenException
    {
        Log.logToSinks("OblafenClientImpl: signOut");

        verifyState();

        setConnectionState(50);
        releaseWiFiLock();
        fireOnSignOutEvent();
        // Clearing isSigningIn stops a late registration callback from reporting success or
        // failure for the abandoned attempt.
        isSigningIn = false;
        isProvisionEventSent = false;

        Log.logToSinks("OblafenClientImpl: signOut: native...");
        signOutNative();
        Log.logToSinks("OblafenClientImpl: signOut: native done");

        waitForSignedOut();
    }

    /**
     * Writes straight to the static native store and logs the pair; the value is not kept on the
     * Java side.
     */
    @Override
    public void setConfig(String key, String value)
    {
        Log.logToSinks("OblafenClientImpl: setConfig: ", key, "=", value);
        nativeSetConfig(key, value);
    }

    /**
     * The native value comes first; only a null there falls back to the NetworkConfig given to
     * init. An empty native string is returned as it is and does not trigger the fallback.
     */
    @Override
    public String getConfig(String key)
    {
        Log.logToSinks("OblafenClientImpl: getConfig for key=: ", key);

        String value = nativeGetConfig(key);


        if (value == null)
        {
            value = networkConfig.getValue(key);
        }
        Log.logToSinks("OblafenClientImpl: getConfig result: ", key, "=", value);
        return value;
    }

    /**
     * Reads only the native store, with no NetworkConfig fallback as in getConfig. A missing or
     * unparsable value gives defaultVal. Example: "12" gives 12, and "x" gives defaultVal.
     */
    public int getIntConfig(String key, int defaultVal)
    {
        Log.logToSinks("OblafenClientImpl: getIntConfig for key=: ", key);

        final String value = nativeGetConfig(key);
        Log.logToSinks("OblafenClientImpl: getIntConfig result: ", key, "=", value);
        if (null == value)
        {
            return defaultVal;
        }
        try
        {
            return Integer.parseInt(value);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return defaultVal;
        }
    }

    /**
     * Teardown without native deprovisioning.
     */
    @Override
    public void terminate()
    {
        terminate(false);
    }

    // ---------------------------------------------------------------------
    // Stack internals: callbacks (native layer)
    // ---------------------------------------------------------------------

    private void fireOnSignInEvent()
    {
        // Delivers onSignIn to each service. A service that throws is skipped silently, and the
        // rest still run.
        for (final InternalService service : services.values())
        {
            try
            {
                service.onSignIn();
            }
            catch (final Exception e)
            {
            }
        }
    }

    /**
     * Same pattern for onSignOut; errors are swallowed without logging.
     */
    private void fireOnSignOutEvent()
    {
        for (final InternalService service : services.values())
        {
            try
            {
                service.onSignOut();
            }
            catch (final Exception e)
            {
            }
        }
    }

    /**
     * Fires once per sign-in cycle through isProvisionEventSent. An error from one service is
     * printed, and the loop goes on.
     */
    private void fireOnProvisionedEvent()
    {
        if (!isProvisionEventSent)
        {
            isProvisionEventSent = true;
            Log.logToSinks("OblafenClientImpl: fireOnProvisionedEvent");
            for (final InternalService service : services.values())
            {
                try
                {
                    service.onProvisioned();
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the list under the object lock, so callers loop over a snapshot while other threads
     * add or remove listeners.
     */
    private synchronized ConnectionStateListener[] getListeners()
    {
        return connectionStateListeners.toArray(new ConnectionStateListener[connectionStateListeners.size()]);
    }

    private synchronized OblafenClientListener[] getOblafenClientListeners()
    {
        return oblafenClientListeners.toArray(new OblafenClientListener[oblafenClientListeners.size()]);
    }

    /**
     * Reports success only while a sign-in is pending, and clears the flag first. A repeated
     * registration callback in the same attempt therefore reports nothing, and so does a reconnect
     * that registers again without a new signIn.
     */
    private void fireOnRegistrationSuccessful()
    {
        if (isSigningIn)
        {
            isSigningIn = false;
            final ConnectionStateListener[] listeners = getListeners();
            for (final ConnectionStateListener listener : listeners)
            {
                try
                {
                    listener.onRegistrationSuccessful();
                }
                catch (final Throwable e)
                {
                    Log.logException(e, "OblafenClientImpl: exception in listener");
                }
            }
        }
    }

    /**
     * Follows the same one-time rule as the success path; the error and its message go to every
     * listener in the snapshot.
     */
    private void fireOnRegistrationFailure(int error, String errorMsg)
    {
        if (isSigningIn)
        {
            isSigningIn = false;
            final ConnectionStateListener[] listeners = getListeners();
            for (final ConnectionStateListener listener : listeners)
            {
                try
                {
                    listener.onRegistrationFailed(error, errorMsg);
                }
                catch (final Throwable e)
                {
                    Log.logException(e, "OblafenClientImpl: exception in listener");
                }
            }
        }
    }

    /**
     * Unlike the registration events, provisioning results have no flag and reach listeners every
     * time.
     */
    private void fireOnProvisioningSucceeded()
    {
        for (final ConnectionStateListener listener : getListeners())
        {
            try
            {
                listener.onProvisioningSucceeded();
            }
            catch (final Throwable e)
            {
                Log.logException(e, "OblafenClientImpl: exception in listener");
            }
        }
    }

    private void fireOnProvisioningFailed(int error, final String message, String targetUrl)
    {
        for (final ConnectionStateListener listener : getListeners())
        {
            try
            {
                listener.onProvisioningFailed(error, message, targetUrl);
            }
            catch (final Throwable e)
            {
                Log.logException(e, "OblafenClientImpl: exception in listener");
            }
        }
    }

    /**
     * True only when init read portal_mode as "on".
     */
    public boolean isInPortal()
    {
        return isPortalMode;
    }

    /**
     * Reads only the NetworkConfig given to init, never the native store. Before init it logs and
     * returns null.
     */
    public String getSettings(String key)
    {
        String value = null;
        if (networkConfig == null)
        {
            Log.logToSinks("OblafenClientImpl: getSettings: no settings available");
        } else
        {
            value = networkConfig.getValue(key);
        }
        return value;
    }

    /**
     * A missing or unparsable value gives defaultValue. Example: "30" gives 30, and "" gives
     * defaultValue.
     */
    @Deprecated
    public int getIntSetting(String key, int defaultValue)
    {
        int val;
        final String value = getSettings(key);
        if (value == null)
        {
            val = defaultValue;
        } else
        {
            try
            {
                val = Integer.parseInt(value);
            } catch (Exception e)
            {
                e.printStackTrace();
                val = defaultValue;
            }
        }
        return val;
    }


    @Override
    public void clearProvisioningData()
    {
        Log.logToSinks("OblafenClientImpl: clearProvisioningData");
        nativeExpireProvData();
    }

    /**
     * Builds a new OmaConfigTreeImpl on each call and reads the key with the given default.
     */
    @Override
    public String getOmaAcsConfig(String key, String defaultValue)
    {
        final String value = getOmaConfig().get(key, defaultValue);
        Log.logToSinks("OblafenClientImpl: getOmaAcsConfig: ", key, "=", value);
        return value;
    }

    /**
     * Signs in only when the native state is 0 or 50 and the current network is connected; a null
     * network info or a disconnected network does nothing. A failed signIn is logged and not
     * rethrown.
     */
    private void signInIfNecessary()
    {
        final int connectionState = getConnectionState();
        if ((connectionState == 0) || (connectionState == 50))
        {
            Log.logToSinks("OblafenClientImpl: signInIfNecessary: state is unregistered (not reconnecting)");
            final NetworkInfo currentNetworkInfo = networkSelectionManager.getCurrentNetworkInfo();
            if ((currentNetworkInfo != null && currentNetworkInfo.isConnected()))
            {
                Log.logToSinks("OblafenClientImpl: signInIfNecessary: state is unregistered (not reconnecting) AND currentNetworkInfo connected");
                try
                {
                    signIn();
                }
                catch (final OblafenException e)
                {
                    Log.logToSinks("OblafenClientImpl: signInIfNecessary: Error during signIn");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the subtype as a hint for NetworkAccessHelper before asking the selection manager to
     * refresh. onClientStateChange passes -1 on a first registration.
     */
    @Override
    public void refreshNetworkConnectionState(int subType)
    {
        Log.logToSinks("OblafenClientImpl: refreshNetworkConnectionState: netType=",
                subType);
        NetworkAccessHelper.setNetHint(subType);

        networkSelectionManager.refreshNetworkConnectionState();
    }

    public int getCurrentStackMobileTechnoloy()
    {
        int technology = nativeGetMobileTech();
        Log.log("OblafenClientImpl : getCurrentStackMobileTechnoloy=", technology);
        return technology;
    }

    /**
     * Returns true when the whitelist is switched off or the stored list is empty. Otherwise the
     * current SSID must appear in brackets in the list. Example: list "[Home][Office]" with SSID
     * "Office" gives true; SSID "Off" gives false, because "[Off]" is not in the list. An empty
     * SSID with a non-empty list gives false.
     */
    private boolean isWifiSSIDWhiteListed()
    {
        boolean isEnabled = PreferencesController.getBooleanPreference(context, "USER_PREF_WIFI_WHITE_LIST_ENABLE", true);
        if (!isEnabled)
        {
            return true; // bypass white list
        }

        boolean isWiFiSSIDWhiteListed = false;
        final String whiteList = PreferencesController.getPreference(context, "USER_PREF_WIFI_WHITE_LIST", null);
        final String ssid = NetworkAccessHelper.getCurrentWiFiSSID(context);
        if (TextUtils.isEmpty(whiteList))
        {
            isWiFiSSIDWhiteListed = true;
        }
        else
        {
            if (!TextUtils.isEmpty(ssid))
            {
                isWiFiSSIDWhiteListed = whiteList.contains("[" + ssid + "]");
            }

        }
        Log.logToSinks("OblafenClientImpl: isWifiSSIDWhiteListed: whiteList=", whiteList, ", currentSSID=", ssid,
                ", isWhiteListed=", isWiFiSSIDWhiteListed);

        return isWiFiSSIDWhiteListed;
    }

    public void disposeSystemMessage(String msgID)
    {
        Log.logToSinks("OblafenClientImpl: disposeSystemMessage: msgId=", msgID);
        nativeDisposeSystemMessage(msgID);

    }

    public int getCpuCount()
    {
        return nativeCpuCount();
    }

    public int getCpuFamily()
    {
        return nativeCpuFamily();
    }

    /**
     * Clears the timeout flag, broadcasts state 0 and reports the failure once for the pending
     * attempt, passing tid as the error message. A synthetic end-user message carrying the error
     * code is raised only if no end-user message has been seen since the attempt began.
     */
    private void onSignInFailed(int error, String tid, int sipStatusCode)
    {

        Log.logToSinks("OblafenClientImpl: onSignInFailed: sipStatusCode=", sipStatusCode);

        isTimingOut = false;
        setConnectionState(0);
        fireOnRegistrationFailure(error, tid);
        if (!isEndUserMessageInvoked)
        {
            isEndUserMessageInvoked = true;
            final EndUserMessage euMessage = new EndUserMessage();
            euMessage.id = null;
            euMessage.type = 4;
            euMessage.category = 3;
            euMessage.title = null;
            euMessage.text = null;
            euMessage.errorCode = error;
            fireEndUserMessage(euMessage);
        }
    }

    /**
     * Activity 4 is ignored. Any other activity sets the timeout flag and raises async error 2 to
     * listeners.
     */
    private void onSignInTimeout(int activity)
    {
        Log.logToSinks("OblafenClientImpl: onSignInTimeout: activity=", activity);
        if (activity != 4)
        {
            isTimingOut = true;
            fireOnAsyncError(2);
        }
    }

    /**
     * Stores the raw state, then handles entry into 256 and 512 before forwarding the state. As a
     * result, services get onSignIn and listeners get onRegistrationSuccessful before the 256
     * state broadcast reaches them.
     */
    private void onClientStateChange(int oldState, int newState)
    {
        Log.logToSinks("OblafenClientImpl: onClientStateChange: newState=", newState, " (oldState=",oldState, ")");
        mStackClientState = newState;
        getConnectionState();
        if (newState == 256)
        {// STACK_STATE_REGISTERED
            isTimingOut = false;

            // Entering 256 from any lower state counts as a new registration. Example: 100 to 256
            // runs the registration path, while 512 to 256 only refreshes the user's own
            // capabilities.
            if (oldState < 256)// STACK_STATE_REGISTERED
            {
                refreshNetworkConnectionState(-1);
                performOnRegistrationTasks();
                fireOnSignInEvent();
                fireOnRegistrationSuccessful();
            }
            else
            {
                fireMyselfCapsChangedEvent();
            }
        }
        else if (newState == 512)
        {
            Log.logToSinks("OblafenClientImpl: onClientStateChange: newState = STATE_RECONNECTING");
            fireOnReconnectingEvent();
            fireMyselfCapsChangedEvent();
        }
        // Only the listed states are broadcast. Any other value is recorded in mStackClientState
        // and nothing more.
        switch (newState)
        {
            case -1:
            case 0:
            case 50:
            case 100:
            case 256:
            case 512:
                setConnectionState(newState);
                break;
        }
    }

    /**
     * Runs on each first registration. When STACK_PERSISTENT_SIPINSTANCE is "1", a non-empty
     * Stack.SipInstance.UUID is saved through SettingsStore. Any exception aborts the remaining
     * steps and is printed.
     */
    private void performOnRegistrationTasks()
    {
        try
        {
            setLocalDisplayName();

            // Save SIP instance id if it is configured as persistent
            final String persist = getConfig("STACK_PERSISTENT_SIPINSTANCE");
            if ("1".equals(persist))
            {
                final String UUID = "Stack.SipInstance.UUID";
                final String sipInstanceUUID = getConfig(UUID);
                Log.logToSinks("OblafenClientImpl: performOnRegistrationTasks: sipInstanceUUID=", sipInstanceUUID);
                if (!TextUtils.isEmpty(sipInstanceUUID))
                {

                    SettingsStore.persistSetting(context, UUID, sipInstanceUUID);

                    Log.logToSinks("OblafenClientImpl: performOnRegistrationTasks: saved");
                }
            }

            setShowAllContactsPrefIfNeeded();

        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a per-device key from the manufacturer and device names with spaces removed. Example:
     * "Foo Bar" and "dev 1" give Android.ShowAllContacts.FooBar.dev1. Sets
     * USER_PREF_SHOW_CALL_CONTACTS to true only when the user has no value yet and that key is
     * "1"; it never writes false or overwrites an existing choice.
     */
    private void setShowAllContactsPrefIfNeeded()
    {
        String configName = "Android.ShowAllContacts.";
        final String manufacturer = Build.MANUFACTURER.replace(" ", "");
        configName += manufacturer + "." + Build.DEVICE.replace(" ", "");
        final boolean isPreferenceExisting = PreferencesController.hasPreference(context, "USER_PREF_SHOW_CALL_CONTACTS");
        Log.logToSinks("OblafenClientImpl: setShowAllContactsPrefIfNeeded: isPreferenceExisting=", isPreferenceExisting,
                ", configName=", configName);
        if (!isPreferenceExisting)
        {
            final String forceShowAllContacts = getConfig(configName);
            Log.logToSinks("OblafenClientImpl: setShowAllContactsPrefIfNeeded: forceShowAllContacts=", forceShowAllContacts,
                    ", configName=", configName);
            if ("1".equals(forceShowAllContacts))
            {
                PreferencesController.setPreference(context, "USER_PREF_SHOW_CALL_CONTACTS", true);
            }
        }
    }

    /**
     * Expects the buddylist entry to be a BuddyListServiceImpl. A missing entry or one of another
     * type ends in a printed exception and no event.
     */
    private void fireMyselfCapsChangedEvent()
    {
        try
        {
            final String name = "buddylist";
            final BuddyListServiceImpl buddyListService = (BuddyListServiceImpl) services.get(name);
            buddyListService.fireOnMyselfCapsChanged();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    private void fireOnReconnectingEvent()
    {
        for (final ConnectionStateListener listener : getListeners())
        {
            try
            {
                listener.onReconnecting();
            }
            catch (final Throwable e)
            {
                Log.logException(e, "OblafenClientImpl: exception in listener");
            }
        }
    }

    private void onBindingAdded(final String bindingId)
    {
        for (final ConnectionStateListener listener : getListeners())
        {
            try
            {
                listener.onBindingAdded(bindingId);
            }
            catch (final Throwable e)
            {
                Log.logException(e, "OblafenClientImpl: exception in listener");
            }
        }
    }

    /**
     * Broadcasts only; nothing is stored, so getConnectionState keeps reporting the native value.
     * Services are told first, then the listeners in a snapshot taken before the loops. A receiver
     * that throws does not stop the others.
     */
    private void setConnectionState(final int connectionState)
    {
        final ConnectionStateListener[] listeners;
        synchronized (this)
        {
            listeners = getListeners();
        }

        Log.logToSinks("OblafenClientImpl: setConnectionState: connectionState=", connectionState);
        for (final InternalService service : services.values())
        {
            try
            {
                service.onConnectionStateChanged(connectionState);
            }
            catch (final Throwable e)
            {
                e.printStackTrace();
            }
        }

        for (final ConnectionStateListener listener : listeners)
        {
            try
            {
                listener.onConnectionStateChanged(connectionState);
            }
            catch (final Throwable e)
            {
                Log.logException(e, "OblafenClientImpl: exception in listener");
            }
        }
    }

    // ---------------------------------------------------------------------
    // Stack internals: callbacks (native to java)
    // ---------------------------------------------------------------------
    private void onEndUserMessage(final String messageId, final int type, final String messageTitle, final String messageBody, final int action)
    {
        // Any end-user message from the stack sets isEndUserMessageInvoked, which stops
        // onSignInFailed from raising its synthetic message. When Client.AutoAcceptEULA is "1",
        // the message is accepted at once with a null session id, and listeners never see it.
        try
        {

            isEndUserMessageInvoked = true;

            if ("1".equals(getConfig("Client.AutoAcceptEULA")))
            {
                Log.logToSinks("OblafenClientImpl: onEndUserMessage: auto accepting EULA");
                acceptEndUserMessage(messageId, null);
            }
            else
            {
                final EndUserMessage euMessage = new EndUserMessage();
                euMessage.id = messageId;
                euMessage.type = type;
                euMessage.category = action;
                euMessage.title = messageTitle;
                euMessage.text = messageBody;
                fireEndUserMessage(euMessage);
            }
        }
        catch (final Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Saves the redirect URL, scheme and flags for getProvUrl and getProvProtocol. It then reports
     * the redirect as provisioning failure -100, with the URL in the title slot and the scheme in
     * the message slot. Always returns true.
     */
    private boolean onOpenWebPage(final String urlStr, final String scheme, final int properties)
    {
        Log.logToSinks("OblafenClientImpl: onOpenWebPage: url=", urlStr, ", scheme=", scheme, "flag=", properties);
        provRedirectUrl = urlStr;
        provRedirectProtocol = scheme;
        provRedirectFlag = properties;
        onProvisioningFailed(-100, urlStr, scheme, 0);
        return true;
    }

    private void onMwiNotify(final String accountUri, final String identityUri, final int messagesCount, final boolean messagesWaiting)
    {
        Log.logToSinks("OblafenClientImpl:onMwiNotify: accountUri=", accountUri, ", identityUri=", identityUri,
                "messagesCount=", messagesCount, ", hasMessagesWaiting=", messagesWaiting );
    }

    /**
     * Passes the confirmation request to every connection listener; answers come back through
     * responseEndUserConfirmation.
     */
    private void onEndUserConfirmation(EndUserConfirmation enduUserCfrm)
    {
        Log.logToSinks("OblafenClientImpl: onEndUserConfirmation ", enduUserCfrm.toString());
        final ConnectionStateListener[] listeners = getListeners();
        for (final ConnectionStateListener listener : listeners)
        {
            try
            {
                listener.onEndUserConfirmation(enduUserCfrm);
            }
            catch (final Throwable e)
            {
                Log.logException(e, "OblafenClientImpl: exception in listener");
            }
        }
    }

    private void onContactKickedOut(final String accountUri, String identityUri)
    {
        Log.logToSinks("OblafenClientImpl: onContactKickedOut: uri=", accountUri);
    }

    private void onRegistrationRefreshed()
    {
        Log.logToSinks(new String[]{"OblafenClientImpl: onRegistrationSuccessful"});
        final ConnectionStateListener[] listeners = getListeners();
        for (ConnectionStateListener listener : listeners)
        {
            try
            {
                listener.onRegistrationRefreshed();
            }
            catch (final Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    private void fireEndUserMessage(EndUserMessage message)
    {
        for (final ConnectionStateListener listener : getListeners())
        {
            try
            {
                listener.onEndUserMessage(message);
            }
            catch (final Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables messaging and IMAP and turns off ACS use in the native config, and makes
     * formatUriFromPhoneNumber usable. It then notifies the services (once per cycle) before the
     * listeners.
     */
    private void onProvisioningSucceeded()
    {
        Log.logToSinks(new String[]{"OblafenClientImpl: onProvisioningSucceeded"});
        mIsProvisioningSucceeded = true;
        setConfig("Client.Messaging.Enabled", "1");
        setConfig("Client.IMAP.Enabled", "1");
        setConfig("Options.UseACS", "0");
        fireOnProvisionedEvent();
        fireOnProvisioningSucceeded();
    }

    private void onReprovisioningSucceeded()
    {
        Log.logToSinks(new String[]{"OblafenClientImpl: onReprovisioningSucceeded"});
    }

    /**
     * Two error codes get extra handling before listeners are told. -51 goes to the provisioning
     * manager as an SMS timeout. -13 with bit 8 of action set marks an update as required, stores
     * the title and message in preferences, and fires onForceUpgrade; for example, action 9 has
     * bit 8 set and action 4 does not. Exceptions in that step are printed, and listeners are
     * notified in every case.
     */
    private void onProvisioningFailed(int error, String additionalText, String linkUrl,int action)
    {
        Log.logToSinks("OblafenClientImpl: onProvisioningFailed: reason=", error, " title=", additionalText, " message=", linkUrl, " flags=", action);
        try
        {
            if (error == -51)
            {
                mProvManager.onSmsProvTimeout();
            }
            // Forced update
            else if (error == -13 && (action & 8) == 8)
            {
                PreferencesController.setUpdateRequired(context);
                PreferencesController.setPreference(context, "MANDATORY_UPDATE_TITLE", additionalText);
                PreferencesController.setPreference(context, "MANDATORY_UPDATE_MESSAGE", linkUrl);
                fireOnForceUpgrade(additionalText, linkUrl);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        fireOnProvisioningFailed(error, additionalText, linkUrl );
    }

    /**
     * Listeners hear the new state first; then the buddy list service is told its configuration
     * changed. A missing buddylist entry ends the method with a printed exception.
     */
    private void onWifiCallingStateChange(boolean isSuccess)
    {
        Log.logToSinks("OblafenClientImpl: onWifiCallingStateChange isActive=" + isSuccess);
        try
        {
            fireOnWiFiCallStateChanged(isSuccess);
            final BuddyListServiceImpl service = (BuddyListServiceImpl) getService("buddylist");
            service.fireOnConfigurationChangedEvent();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The inner catch isolates each listener; the outer catch covers taking the snapshot.
     */
    private void fireOnWiFiCallStateChanged(boolean isActive)
    {
        try
        {
            for (final ConnectionStateListener listener : getListeners())
            {
                try
                {
                    listener.onWiFiCallingChanged(isActive);
                }
                catch (final Throwable e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only the buddy list service is informed; a missing entry or one of another type is printed
     * and ignored.
     */
    private void onConfigChanged()
    {
        Log.logToSinks("OblafenClientImpl: onConfigChanged");

        try
        {
            // inform buddy list service that there is a change of configuration
            final BuddyListServiceImpl service = (BuddyListServiceImpl) getService("buddylist");
            service.fireOnConfigurationChangedEvent();

        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Delivers the codes raised in this class: 2 for a sign-in timeout, and 3 for a client version
     * whose status is not "ok".
     */
    private void fireOnAsyncError(int errorCode)
    {
        Log.logToSinks("OblafenClientImpl: fireOnAsyncError: errorCode=", errorCode);
        final ConnectionStateListener[] listeners = getListeners();
        for (final ConnectionStateListener listener : listeners)
        {
            try
            {
                listener.onAsyncError(errorCode);
            }
            catch (final Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Throws OblafenException(5) only for native state -1; every other state passes.
     */
    private void verifyState() throws OblafenException
    {
        final int connectionState = getConnectionState();
        if (connectionState == -1)
        {
            throw new OblafenException(5);
        }
    }

    public DatabaseController getDatabase()
    {
        return database;
    }

    public Context getContext()
    {
        return context;
    }

    public ContentResolver getContentResolver()
    {
        return context.getContentResolver();
    }

    /**
     * Resets the end-user message flag, so a failure after resuming can raise its synthetic
     * message again.
     */
    @Override
    public void resumeSignin(int netType)
    {
        Log.logToSinks("OblafenClientImp: resumeSignin: ", netType);
        isEndUserMessageInvoked = false;
        nativeResumeSignIn(netType);
        Log.logToSinks(new String[]{"OblafenClientImp: resumeSignin done"});
    }

    @Override
    public boolean isProvisioned()
    {
        final boolean isProvisioned = nativeIsProvisioned();
        Log.logToSinks("OblafenClientImpl: isProvisioned=", isProvisioned );
        return isProvisioned;
    }

    /**
     * Clears the native disabled state before provisioning starts.
     */
    @Override
    public void provisioning()
    {
        Log.logToSinks("OblafenClientImpl: provisioning");
        nativeResetDisabled();
        nativeProvisioning();
    }

    public int getNextTimerEvent()
    {
        final int event = nativeGetNextTimerEvent();
        Log.logToSinks("OblafenClientImpl: nextTimerEvent=", event );
        return event;
    }

    public void joltTimerThread()
    {
        nativeJoltTimerThread();
    }

    /**
     * Also called directly by onEndUserMessage, with a null session id, when auto-accept is on.
     */
    @Override
    public void acceptEndUserMessage(String messageId, String sressionId)
    {
        Log.logToSinks(new String[]{"OblafenClientImpl: acceptEndUserMessage: msgId=", messageId});
        nativeAcceptEndUserMessage(messageId, sressionId);
    }

    @Override
    public void rejectEndUserMessage(String messageId)
    {
        Log.logToSinks(new String[]{"OblafenClientImpl: rejectEndUserMessage: msgId=", messageId});
        nativeRejectEndUserMessage(messageId);
    }

    @Override
    public void responseEndUserConfirmation(String cfRequestID, int responseType, String pin)
    {
        Log.logToSinks("OblafenClientImpl: responseEndUserConfirmation id =", cfRequestID, " responseType: ", responseType);
        nativeRespondEndUserConfirmation(cfRequestID, responseType, pin);
    }

    @Override
    public boolean isSignInTimingOut()
    {
        Log.logToSinks("OblafenClientImpl: isSignInTimingOut: ", isTimingOut);
        return isTimingOut;
    }

    public ClientLicensing getClientLicensing()
    {
        return clientLicensing;
    }

    /**
     * Returns a version only when licensing exists and its result is 0. Before init, after
     * terminate, or with any other result it returns null.
     */
    @Override
    public ClientVersion getClientVersion()
    {
        if (clientLicensing != null && clientLicensing.licenseResult() == 0)
        {
            return clientLicensing.getClientVersion();
        }
        return null;
    }

    /**
     * A result of 0 with a version status other than "ok" (ignoring letter case) raises async
     * error 3; non-zero results are only logged.
     */
    @Override
    public void onLicenseResult(ClientLicensing clientLicensing)
    {
        final int licenseResult = clientLicensing.licenseResult();
        Log.logToSinks("OblafenClientImpl: onLicenseResult: licenseResult=",(licenseResult) );
        if (licenseResult == 0)
        {
            final ClientVersion version = clientLicensing.getClientVersion();
            Log.logToSinks("OblafenClientImpl: onLicenseResult: version=", version.status);
            if (!"ok".equalsIgnoreCase(version.status))
            {
                fireOnAsyncError(3);
            }
        }
    }

    /**
     * Exceptions from WifiManager are printed and ignored; the boolean result of setWifiEnabled is
     * not looked at.
     */
    private void toggleWifiOnOff(boolean turnOn)
    {
        try
        {
            Log.logToSinks("OblafenClientImpl: toggleWifiOnOff: isWifiOn=", turnOn);
            final WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiMgr.setWifiEnabled(turnOn);
        }
        catch (final Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns Wi-Fi off, then schedules a ResumeSignInTask on TaskScheduler instead of resuming
     * inline, so this call returns before sign-in resumes.
     */
    @Override
    public void resumeSigninWithoutWifi(int netType)
    {
        Log.logToSinks( "OblafenClientImpl: resumeSigninWithoutWifi" );
        toggleWifiOnOff(false);
        TaskScheduler.schedule( new ResumeSignInTask( this, netType ), 0, 700 );
    }

    /**
     * Sets the network subtype hint, which is -1 when there is no connectivity manager or no
     * active network. It then updates the Wi-Fi lock and asks native code to refresh network
     * access: right away if the client is ready, or after 1000 ms on the main thread if not.
     * Carrier and roaming keys are updated only if the client reports ready at the second check,
     * which is made right away, not after the delay.
     */
    @Override
    public void refreshNetworkAccess()
    {
        Log.log(new Object[]{"OblafenClientImpl: refreshNetworkAccess"});

        int subType = -1;
        if (networkSelectionManager.getConnectivityManager() != null)
        {
            if (networkSelectionManager.getConnectivityManager().getActiveNetworkInfo() != null)
            {
                subType = networkSelectionManager.getConnectivityManager().getActiveNetworkInfo().getSubtype();
            }
        }

        NetworkAccessHelper.setNetHint(subType);
        Log.log("OblafenClientImpl: refreshNetworkAccess: subType=",subType);
        int delay = 0;

        if (!nativeIsClientReady())
        {
            delay = 1000;
        }
        Log.logToSinks("OblafenClientImpl: refreshNetworkAccess: delay=",(delay) );
        manageWiFiLock();
        if (delay > 0)
        {
            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    nativeRefreshNetworkAccess();
                    Log.logToSinks("OblafenClientImpl: refreshNetworkAccess: fireOnConnectivityChange on the stack");
                }
            };
            handler.postDelayed(runnable, delay);
        } else
        {
            nativeRefreshNetworkAccess();
            Log.logToSinks("OblafenClientImpl: refreshNetworkAccess: fireOnConnectivityChange on the stack");

        }

        if (nativeIsClientReady())
        {
            final String carrierName = getCarrierName();
            Log.log("OblafenClientImpl refreshNetworkAccess: carrierName=", carrierName);
            setConfig("Carrier.name", carrierName);

            final boolean isRoaming = getIsRoaming();
            // When not roaming, Roaming.Network.Name is set to "" so no earlier name stays in the
            // native store.
            if (isRoaming)
            {
                final String roamingNetworkName = getRoamingCarrierName();
                Log.log("OblafenManagerImpl: refreshNetworkAccess: isRoaming roamingNetworkName=", roamingNetworkName);
                setConfig("Roaming.Network.Name", roamingNetworkName);
            } else
            {
                Log.log(new Object[]{"OblafenManagerImpl: refreshNetworkAccess: isNotRoaming"});
                setConfig("Roaming.Network.Name", "");
            }
        }
    }

    @Override
    public void reProvisioning()
    {
        Log.logToSinks(new String[]{"OblafenClientImpl: reProvisioning"});
        nativeReinitProvisioning();
    }

    /**
     * Passed on to the provisioning manager; ignored if init has not built the services yet.
     */
    private void onMsisdnRequired(int nextStep)
    {
        Log.logToSinks("OblafenClientImpl: onMsisdnRequired: isSecondary=",nextStep);
        if(mProvManager!=null)
        {
            mProvManager.onMsisdnRequired(nextStep);
        }
    }

    private void onOtpRequired(int nextStep)
    {
        Log.logToSinks("OblafenClientImpl: onOtpRequired: isSecondary=",nextStep, ", stackClientState=", mStackClientState);
        if(mProvManager!=null)
        {
            mProvManager.onOtpRequired(nextStep);
        }
    }

    public int getCountryIndex()
    {
        return nativeGetCountryIndex();
    }

    public String[] getCountryNames()
    {
        return nativeGetCountryNames();
    }

    public String[] getCountryCodes()
    {
        Log.logToSinks("OblafenClientImpl: getCountryCodes");
        return nativeGetCountryCodes();
    }

    public int getProvisioningStep()
    {
        int state = nativeGetProvisioningState();
        Log.logToSinks("OblafenClientImpl: getProvisioningStep: step=",state);
        return state;
    }

    public void provisionWithPhoneNumber(String number, String an)
    {
        Log.logToSinks("OblafenClientImpl: provisionWithPhoneNumber: countryCode=", number,", phoneNumber=", an );
        nativeProvisionWithPhoneNumber(number, an);
    }

    public void provisionWithSMSCode(String smsCode)
    {
        Log.logToSinks("OblafenClientImpl: iStep5 provisionWithSMSCode");
        nativeProvisionWithSMSCode(smsCode);
    }

    public void onReprovisionCode(String impi)
    {
        Log.logToSinks("OblafenClientImpl: onReprovisionCode: IMPI=" + impi);
        nativeOnReprovisionCode(impi);

    }

    public boolean isLocalUserUri(final String uri)
    {
        final boolean isLocal = nativeIsLocalIdentity(uri);
        Log.logToSinks("OblafenClientImpl: isLocalUserUri: uri=", uri, ", result=",isLocal );
        return isLocal;
    }

    /**
     * Builds a new tree object, created around this client, on every call.
     */
    public OmaConfigTreeImpl getOmaConfig()
    {
        return new OmaConfigTreeImpl(this);
    }

    /**
     * Vibrates for 500 ms if a Vibrator service is available; any exception is printed.
     */
    public void vibrate()
    {
        try
        {
            if (context!=null)
            {
                Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null)
                {
                    v.vibrate(500);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Three sources decide. When simulation is on, the simulated flag decides. When the second
     * config key checked here is "1", the native stack's active flag decides. Otherwise VoIP
     * allowed, the user preference, a Wi-Fi connection and the SSID whitelist must all be true.
     * The result is false whenever Wi-Fi calling is off in stackConfig.
     */
    @Override
    public boolean isWiFiCallingEnabled()
    {
        boolean isEnabled = false;
        if (stackConfig != null && stackConfig.wifiCallingEnabled)
        {
            if (stackConfig.wifiCallingSimulation)
            {
                isEnabled = mIsWifiCallingSimulated;
            }
            else if ("1".equals(getConfig("Android.MetroPCSWiFiCall")))
            {
                final boolean isStackWiFiActive = nativeIsWifiCallingActive();
                isEnabled = isStackWiFiActive;
            }
            else
            {
                boolean isVoipAllowed = isVoIPAllowed();
                boolean isWiFiCallingEnabled = PreferencesController.isWifiCallingEnabled(context);
                boolean isConnectedToWiFi = NetworkAccessHelper.isConnectedToWiFi(context);
                boolean isWiFiWhiteListed = isWifiSSIDWhiteListed();
                Log.logToSinks("OblafenClientImpl: isWiFiCallingEnabled: isVoipAllowed=", isVoipAllowed,
                        ", isWiFiCallingEnabled=", isWiFiCallingEnabled,
                        ", isConnectedToWiFi=", isConnectedToWiFi,
                        ", isWiFiWhiteListed=", isWiFiWhiteListed);
                if (isVoipAllowed && isWiFiCallingEnabled && isConnectedToWiFi && isWiFiWhiteListed)
                {
                    isEnabled = true;
                }
            }
        }
        Log.logToSinks("OblafenClientImpl: isWiFiCallingEnabled: isSimulation=", stackConfig.wifiCallingSimulation,
                ", isEnabled=", isEnabled);
        return isEnabled;
    }

    @Override
    public boolean isCoolVoiceEnabled()
    {
        final boolean isEnabled = nativeIsCoolVoiceEnabled();
        Log.logToSinks("OblafenClientImpl: isCoolVoiceEnabled: isEnabled=", isEnabled);
        return isEnabled;
    }

    @Override
    public String getCoolVoiceDialString(String number)
    {
        return nativeGetCoolVoiceDialString(number);
    }

    /**
     * Ignored when VoIP is not allowed. In simulation the flag is stored and reported directly;
     * otherwise the preference is saved, the service is reconfigured and the state is recomputed.
     * When the state changes, listeners get onWiFiCallingChanged from configureVoiceService and
     * again from onWifiCallingStateChange.
     */
    @Override
    public void setWiFiCallingEnabled(boolean isEnabled)
    {
        Log.logToSinks("OblafenClientImpl: setWiFiCallingEnabled: isEnabled=", isEnabled);
        boolean isVoipEnabled = isVoIPAllowed();
        Log.logToSinks("OblafenClientImpl: setWiFiCallingEnabled: isEnabled=", isEnabled,
                ", isVoipAllowed=", isVoipEnabled);
        if (isVoipEnabled)
        {
            if (stackConfig.wifiCallingSimulation)
            {
                mIsWifiCallingSimulated = isEnabled;
                onWifiCallingStateChange(mIsWifiCallingSimulated);
            }
            else
            {
                PreferencesController.setPreference( context, "USER_PREF_WIFI_CALLING_ENABLED", isEnabled );
                configureWiFiCallingService();
                onWifiCallingStateChange(isWiFiCallingEnabled());
            }
        }
        else
        {
            Log.logToSinks("OblafenClientImpl: setWiFiCallingEnabled: ignored!, voip is not enabled");
        }
    }

    /**
     * VoIP counts as allowed if any of three values is something other than "0": the OMA
     * rcsIPVoiceCallAuth, beIPVoiceCallAuth, or TotalComms.enableVoIP, with missing values read as
     * "0". Example: "0", missing and "1" give true; all "0" or missing give false.
     */
    private boolean isVoIPAllowed()
    {
        final String capServerVal = getOmaAcsConfig("APPLICATION/SERVICES/rcsIPVoiceCallAuth", "0");
        String beVal = getConfig("beIPVoiceCallAuth");
        if(beVal==null) beVal="0";
        String totalcommsl = getConfig("TotalComms.enableVoIP");
        if(totalcommsl==null) totalcommsl="0";
        boolean isAllowed = ((!"0".equals(capServerVal)) || (!"0".equals(beVal)) || !"0".equals(totalcommsl));
        Log.logToSinks("OblafenClientImpl: isVoIPEnabled: ", isAllowed);
        return isAllowed;
    }

    /**
     * Takes the user part of phoneNumber parsed as a Uri and formats it. If formatting gives null,
     * as it does before provisioning succeeds, or parsing throws, the input comes back unchanged.
     */
    public String getFormattedUri(String phoneNumber)
    {
        String uri;
        try
        {
            final String tel = new Uri( phoneNumber ).getUsername();
            uri = formatUriFromPhoneNumber(tel);
            if (uri == null)
            {
                uri = phoneNumber;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            uri = phoneNumber;
        }

        return uri;
    }

    @Override
    public String formatToLocalPhoneNumber(final String number)
    {
        return nativeFormatNumberForLocal(number);
    }

    /**
     * Returns null until provisioning has succeeded. A number longer than 10 characters that
     * starts with "00" has that prefix replaced by "+". Example: "0012345678901" (13 characters)
     * becomes "+12345678901".
     */
    @Override
    public String formatUriFromPhoneNumber(String number)
    {
        String uri = null;

        if (!mIsProvisioningSucceeded)
        {
            Log.log("OblafenClientImpl: formatUriFromPhoneNumber: not provisioned, return null. phoneNumber=",number);
            return null;
        }

        if (number != null && number.length() > 10 && number.startsWith("00"))
        {
            number = "+" + number.substring(2);
        }

        uri = nativeFormatUriFromPhoneNumber(number);
        // A native result of exactly 12 characters that starts with "tel:+49" is cut back to
        // "tel:" followed by the rest. Example: "tel:+4912345" becomes "tel:12345". Results of any
        // other length stay as they are.
        if (uri != null && uri.length() == 12 && uri.startsWith("tel:+49"))
        {
            uri = uri.replace("tel:+49", "tel:");
        }
        if (stackConfig.isUriFormatLoggingEnabled)
        {
            Log.logToSinks("OblafenClientImpl: formatUriFromPhoneNumber: phoneNumber=", number, ", uri=", uri);
        }

        return uri;
    }

    @Override
    public void refreshRegistration()
    {
        Log.logToSinks("OblafenClientImpl: refreshRegistration");
        nativeRefreshRegistration();
    }

    private void onStackEvent( int event )
    {
        Log.logToSinks( "OblafenClientImpl: onStackEvent: event=", event );
    }

    /**
     * Action 1 also sends an UNREGISTER_REG_INFO broadcast to OblafenReceiver. Every action is
     * then passed to the client listeners from a snapshot.
     */
    public void onRegInfoEvent(int action, String aor)
    {
        Log.logToSinks("OblafenClientImpl: onRegInfoEvent: event=", action, ", uri=", aor);
        if (action == 1)
        {
            final Intent intent = new Intent(getContext(), OblafenReceiver.class);
            intent.setAction("com.meldevo.beam.UNREGISTER_REG_INFO");
            context.sendBroadcast(intent);
        }
        OblafenClientListener[] listeners = getOblafenClientListeners();
        for (final OblafenClientListener listener : listeners)
        {
            try
            {
                listener.onRegInfoEvent(action, aor);
            }
            catch (final Throwable e)
            {
                Log.logException(e, "OblafenClientImpl: exception in listener");
            }
        }
    }

    /**
     * Only the exact string "false" disables options; a missing key counts as enabled.
     */
    public boolean isOptionsEnabled( )
    {
        return !"false".equals( getConfig( "oblafen_options_enabled" ) );
    }

    /**
     * Skipped when display names are disabled. Also skipped when the name equals the app's
     * localized self label (contact_picker_your_self), so that label is never sent as the user's
     * name.
     */
    @Override
    public void setDisplayName( final String displayName )
    {
        Log.logToSinks("OblafenClientImpl: setDisplayName: isDisplayNameEnabled=", stackConfig.displayNameEnabled,
                ", displayName=", displayName);

        if( stackConfig.displayNameEnabled )
        {
            final String youString = context.getString( R.string.contact_picker_your_self );
            if(youString == null || !youString.equals(displayName))
            {
                nativeSetDisplayName( displayName );
            }
        }
    }

    @Override
    public String getDisplayName()
    {
        String displayName = nativeGetDisplayName();
        Log.logToSinks("OblafenClientImpl: getDisplayName: displayName=",displayName);
        return displayName;
    }

    /**
     * Reformats only when ANDROID_FORCE_REFORMAT_URI is "1"; otherwise the input comes back
     * unchanged.
     */
    public String reformatUriIfNeeded(String origUri)
    {
        return isForceReformatUri() ? reformatUri(origUri) : origUri;
    }

    /**
     * Prefers the formatted phone URI. If formatting gives null or an empty string, it takes the
     * text between the first '<' and the first '>'; for example, Bob <sip:bob@x> gives sip:bob@x.
     * With no such pair, or if parsing throws, the input is returned; null stays null.
     */
    public String reformatUri(final String origUri)
    {
        String prettyUri = origUri;
        if( origUri != null )
        {
            try
            {
                final String tel = new Uri( origUri ).getUsername();
                final String uri = formatUriFromPhoneNumber(tel);
                if(uri != null && uri.length() > 0)
                {
                    prettyUri = uri;
                } else
                {
                    final int start = origUri.indexOf( '<' );
                    final int last = origUri.indexOf( '>' );
                    if( start > -1 && last > -1 && start < last )
                    {
                        prettyUri = origUri.substring( start + 1, last );
                    }
                }
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }

        return prettyUri;
    }

    public boolean isForceReformatUri()
    {
        return "1".equals(getConfig("ANDROID_FORCE_REFORMAT_URI"));
    }

    /**
     * Static: hands the config's name and values to native code without needing a client instance.
     */
    public static boolean loadNativeConfig(NetworkConfig config)
    {
        Log.logToSinks("OblafenClientImpl: loadNativeConfig: name=", config.name);
        return nativeLoadConfig(config.name, config.values);
    }

    @Override
    public void onUserAction(int action)
    {
        Log.logToSinks("OblafenClientImpl: onUserAction: action=",action);
        try
        {
            nativeOnUserAction(action);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Takes the charset from a ";charset=" parameter, ending at the next ';' or at the end of the
     * string. Example: "text/plain;charset=ISO-8859-1;format=flowed" gives ISO-8859-1. No
     * parameter, or an empty value, means UTF-8. null bytes give null.
     */
    public static String readTextFromBytes(String contextType, byte[] bytes)
    {
        if( bytes == null )
        {
            return null;
        }

        String charset = null;
        int position = contextType.indexOf( ";charset=" );
        if( position != -1 )
        {
            int last = contextType.indexOf( ';', position + 1 );
            if( last == -1 )
            {
                charset = contextType.substring( position + 9 );
            }
            else
            {
                charset = contextType.substring( position + 9, last );
            }
        }
        if( TextUtils.isEmpty( charset ) )
        {
            charset = "UTF-8";
        }
        try
        {
            return new String( bytes, charset );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        // An unknown charset name ends up here, and the bytes are decoded with the platform's
        // default charset.
        return new String( bytes );
    }

    /**
     * Resources are looked up in the fixed package "com.meldevo.beam", not in the context's own
     * package. A null name or a name that is not found gives defaultResource.
     */
    public int getRawResForName(Context context, String name, int defaultResource)
    {
        int res = 0;
        if(name == null)
        {
            return defaultResource;
        }
        // Looks the name up as a raw resource under the package name of the given context. A
        // result of 0 means not found and yields defaultResource. Example: the name "ring"
        // resolves to raw/ring if that resource exists.
        res = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (res == 0)
        {
            Log.logToSinks("OblafenClientImpl: getRawResForName: resource not found: ", name);
            res = defaultResource;
        }
        return res;
    }

    /**
     * Uses the vCard name when profiles are enabled and that name is non-null. An empty vCard name
     * is still used and not replaced by USER_PREF_DISPLAY_NAME. The result is trimmed, and is null
     * when neither source has a value.
     */
    public String getLocalDisplayName()
    {
        String displayName = null;

        if (stackConfig.profileVcardEnabled)
        {
            MyProfile.clearInstance();
            displayName = MyProfile.getInstance(context).getProfile().getFullName();
        }

        if (displayName == null)
        {
            displayName = PreferencesController.getPreference(getContext(),
                    "USER_PREF_DISPLAY_NAME", null);
        }

        if (displayName != null)
        {
            displayName = displayName.trim();
        }

        return displayName;
    }

    /**
     * When the vCard gives no avatar and fallback is enabled, uses the avatar service's picture of
     * the buddy list's own entry. Lookup errors leave the result null.
     */
    public Bitmap getLocalAvatar()
    {
        Bitmap avatar = null;
        if (stackConfig.profileVcardEnabled)
        {
            MyProfile.clearInstance();
            avatar = MyProfile.getInstance(context).getProfile().getAvatar();
        }
        if (stackConfig.isAvatarFallbackEnabled && (avatar == null))
        {
            try
            {
                final BuddyListManager buddyService = (BuddyListManager) getService("buddylist");
                final AvatarManager avatatMgr = (AvatarManager) getService("avatar");
                avatar = avatatMgr.getAvatar(buddyService.getMyself());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return avatar;
    }

    /**
     * Client.VideoCall.Visible "1" forces true and "0" forces false. Any other value, or none,
     * gives true if the OMA rcsIPVideoCallAuth is non-zero or beIPVideoCallAuth is present and not
     * "0". Example: OMA "0" with backend "1" gives true; OMA empty with backend missing gives
     * false. The result is always false when video calls are off in stackConfig.
     */
    public boolean isVideoCallEnabled()
    {
        boolean isVideo = false;
        if (stackConfig.videoCallEnabled)
        {
            final String value = getConfig("Client.VideoCall.Visible");
            if ("1".equals(value))
            {
                isVideo = true;
            }
            else if ("0".equals(value))
            {
                isVideo = false;
            }
            else
            {
                String v = getOmaAcsConfig("APPLICATION/SERVICES/rcsIPVideoCallAuth", "0");
                if (null == v || v.length() == 0)
                {
                    v = "0";
                }


                isVideo = !v.equals("0");

                final String bevedioCall = getConfig("beIPVideoCallAuth");
                if( !isVideo && (bevedioCall == null || "0".equals(bevedioCall) ) )
                {
                    isVideo = false;
                }
                else
                {
                    isVideo = true;
                }
            }
        }

        Log.logToSinks("OblafenClientImpl: isVideoCallEnabled: ", isVideo);
        return isVideo;
    }

    /**
     * Null until the stack has asked for a web page through onOpenWebPage.
     */
    @Override
    public String getProvUrl()
    {
        Log.logToSinks("OblafenClientImpl: getProvUrl: ", provRedirectUrl);
        return provRedirectUrl;
    }

    @Override
    public String getProvProtocol()
    {
        Log.logToSinks("OblafenClientImpl: getProvProtocol: ", provRedirectProtocol);
        return provRedirectProtocol;
    }

    @Override
    public void invokeOnWebPageRedirected(String url)
    {
        Log.log("OblafenClientImpl : invokeOnWebPageRedirected: url = ", url);
        nativeOnWebPageRedirected( url );
    }

    /**
     * Refreshes the network state and hands the payload to native code. It then starts a
     * RefreshDisconnectedNetworkAccessTask if the current network is unknown or is neither
     * connected nor connecting.
     */
    @Override
    public void onPushNotificationReceived(String notification)
    {
        Log.log("OblafenClientImpl : onPushNotificationReceived: notification = ", notification );
        networkSelectionManager.refreshNetworkConnectionState();
        onPushNotification(notification);
        final NetworkInfo currentNetworkInfo = networkSelectionManager.getCurrentNetworkInfo();
        Log.log("OblafenClientImpl: run: currentNetworkInfo=", currentNetworkInfo);
        if (currentNetworkInfo == null || !currentNetworkInfo.isConnectedOrConnecting())
        {
            new RefreshDisconnectedNetworkAccessTask( this ).start();
        }
    }

    @Override
    public void disableKeepAlive()
    {
        Log.log( new Object[] { "OblafenClientImpl : disableKeepAlive" } );
        nativeDisableKeepAlive();
    }

    @Override
    public void enableKeepAlive()
    {
        Log.log( new Object[] { "OblafenClientImpl : enableKeepAlive" } );
        nativeEnableKeepAlive();
    }

    @Override
    public String getLocalIp()
    {
        return null;
    }

    @Override
    public String getConnectionFeatureTag()
    {
        return null;
    }

    private int ensureRadioAccess( final String value )
    {
        return 1;
    }
}
