/*
 * Holds the process-wide state of the app: a static instance, the stack configuration loaded at
 * start, many public feature flags read from boolean resources, shared caches and the wrapper
 * around the background service. onCreate() loads the configuration, starts crash reporting, reads
 * the flags and registers the local call receiver. The first activity then calls init() through
 * onActivityCreate(), which publishes the instance and builds the caches and the service wrapper,
 * and onActivityStart() decides whether to connect. Service, client and provisioning callbacks
 * reach the current screen as tasks posted to the main-thread handler, and shutdown() tears
 * everything down through disconnectFromService(), ending the process when allowed.
 */
package com.meldevo.beam.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.multidex.MultiDex;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.oblafen.service.OblafenService;
import com.oblafen.service.OblafenServiceHelper;
import com.meldevo.beam.AllowRoamingDialogActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.SettingsCustomiseJoynAppActivity;
import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.crashcap.CrashCap;
import com.meldevo.beam.receiver.OblafenCallReceiver;
import com.meldevo.beam.receiver.OblafenReceiverHandler;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.avatar.NotificationsHelper;
import com.meldevo.media.VideoOutCameraGL20Render;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityHost;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.OblafenServiceCallback;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.ContactCache;
import com.meldevo.portal.android.views.ContactCardStatusCache;
import com.meldevo.portal.android.views.ProgressFTThumbnailCache;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.sync.SyncAccountHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;
import me.leolin.shortcutbadger.ShortcutBadger;
import oblafen.OblafenClient;
import oblafen.OblafenClientListener;
import oblafen.Uri;
import oblafen.config.ConfigLoader;
import oblafen.config.StackConfig;
import oblafen.history.EnrichedCallTable;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningManager;

/**
 * One object receives the service wrapper, client and provisioning callbacks, so every event lands
 * here; the public fields below are read directly by screens through getInstance() or
 * getSettings().
 */
public class BeamApp extends Application
        implements QuickServiceListener, OblafenServiceCallback, OblafenClientListener, ProvisioningListener {

    /**
     * Assigned only inside init(), not in onCreate(), and cleared by shutdown(); every static
     * accessor checks it, so they report false or null until the first activity has run init() and
     * again once shutdown has begun.
     */
    private static BeamApp instance;

    // Specific behaviour flags
    public String lastMessageText = "";
    /**
     * Most flags from here on start false and are overwritten in initPropertiesValues; all reads
     * share one try block, so an exception part way leaves every later flag at its default.
     */
    public boolean showLastMessageConversationIconType = false;
    public boolean clickable = false;
    public boolean messageTypeIconsEnabled = false;
    public boolean profileTabEnabled = false;
    public boolean showAppsSupportingInvites = false;
    public boolean showBlockContactUnderThreeDots = false;
    public boolean shareMapOnLocationClick = false;
    public boolean isGroupSubjectEditEnabled = false;
    public boolean customRingtoneEnabled = false;
    /**
     * Read from preferences only when customRingtoneEnabled is true; otherwise it stays null.
     */
    public String customRingtonePath = null;
    /**
     * When true, initPropertiesValues builds textToSpeech; the user's read-aloud preference does
     * not decide this.
     */
    public boolean readAloudEnabled = false;
    public boolean showTestCrashOption = false;
    public boolean haveExtendGroupChat = false;
    public boolean callLogDetailChatEnable = false;
    public boolean isPaddingEnabled = false;
    public boolean isColoredOutgoingEnabled = false;
    public ArrayList<String> recentContacts = new ArrayList<>();
    /**
     * Read from an integer resource rather than a boolean, after the text-to-speech setup.
     */
    public int maxContactsForSmsInvite = 0;
    public boolean showBottomTabs = false;
    public boolean showSlidingTab = false;
    public boolean showVideoCallZoomInfo = false;
    public boolean showAboutMenu = false;
    public boolean showAboutInProfile = false;
    public boolean showTitleOnLeft = false;
    public boolean showTitleIconOnRight = false;
    public boolean overrideChatTopBarShowContactTextInsteadOfIcon = false;
    public boolean disablePagerSwipe = false;
    public boolean enableWizardSwipe = false;
    public boolean otbBackEnabled = false;
    public boolean displayWizardWifiCallingSpecialties = false;
    public boolean displayWizardEmergenciesSpecialties = false;
    public boolean displayWizardSmsDefaultApp = false;
    public boolean displayWizardForceStopInformation = false;
    public boolean displayWizardPersonalInformation = false;
    public boolean displayWizardOutTheBoxProfile = false;
    public boolean displayWizardWelcomeScreen = false;
    public boolean displayWizardWelcomeScreenImage = false;
    public boolean displayWizardWifiCalling = false;
    public boolean displayWizardEmergencyCallAddress = false;
    public boolean enableContactsListSwipe = false;
    public boolean showHdIndicator = false;
    public boolean showIndividualContactCardNumberList = false;
    public boolean showPopupNotificationInapp = false;
    public boolean showSmsInvitationDialog = false;
    public boolean sendSmsInvitationViaNative = false;
    public boolean enrichedVideoCallEnabled = false;
    public boolean hideUnreadCount = false;
    public boolean showEmergencyDialogAfterCall = false;
    public boolean showDefaultSmsAppSetting = false;
    public boolean disableKeypadCallAnimation = false;
    public boolean displayMissCallForTimerInRecentCallDetail = false;
    public boolean t9SearchEnabled = false;
    public boolean inAppTabsEnabled = false;
    public boolean isTabLowerCase = false;
    public boolean hideStickerButton = false;
    public boolean callLogTabsEnabled = false;
    public boolean enableContactMerging = false;
    public boolean isSingleChatButtonCallIcon = false;
    public boolean isSingleChatExtendGroupChat = false;
    public boolean showContactNumberInChat = false;
    public boolean showMiniContactCardInChatTopBar = false;
    public boolean reservedFeatureFlag = false;

    // Settings Screen  flags
    public boolean disableOutTheBox = false;
    /**
     * Every settings flag here is read by initSettingsValues, which runs last inside
     * initPropertiesValues' try block, so an earlier exception leaves all of them false.
     */
    public boolean hideJoynService = false;
    public boolean hideCustomiseJoyn = false;
    public boolean hideFileTransfer = false;
    public boolean hideVideoCall = false;
    public boolean hidePrivateCall = false;
    public boolean hideVideoPerformance = false;
    public boolean hideCallSet = false;
    public boolean hideWhiteList = false;
    public boolean hideSettingsMore = false;
    public boolean hideFeedback = false;
    public boolean hideStatusIcon = false;
    public boolean hideAbout = false;
    public boolean hideShowAllContacts = false;
    public boolean hideSettingsCustomizeTheme = false;
    public boolean hideSettingsCustomizeBubble = false;
    public boolean backgroundPhotoDisabled = false;
    public boolean hideWifiCallOutgoing = false;
    public boolean hideContactAvailability = false;

    /**
     * Contact screen flags, read in initPropertiesValues after maxContactsForSmsInvite.
     */
    public boolean contactScreenCustomSearchTextbox = false;
    public boolean showFilterTabs = false;
    public boolean showFilterTitle = false;
    public boolean contactsDiscoveryBarThemeColors = false;

    /**
     * Unlike the other settings flags this starts true, so it stays true if resource reading fails
     * before initSettingsValues runs.
     */
    public boolean isGroupChatNotificationSettingEnabled = true;

    public boolean multipleImageShareEnable = false;

    // Flags read by the screens that no resource or setting sets: they keep their defaults.
    public boolean useWhiteOutgoingIcons = false;
    public boolean showMissedCallLabel = false;
    public boolean showMissedCallText = false;
    public boolean extraTabsEnabled = false;
    public boolean useUriDisplay = false;
    public boolean showUriCountSuffix = false;
    public boolean showNumberInMergedName = false;
    public boolean groupTitleRefreshEnabled = false;
    public boolean conversationCallEnabled = false;
    public boolean showGroupLocation = false;
    public boolean showMyProfile = false;
    public boolean lookupActiveCallsOnly = false;
    public boolean callFeedbackEnabled = false;
    public boolean useForegroundCallOnInvite = false;
    public boolean contactInfoUpdated = false;
    public boolean recipientsListEnabled = false;
    public boolean is310Platform = false;
    /**
     * Within this class it is only ever written false (in stopAbl), so isAblEnabled() reports its
     * initial value.
     */
    private boolean ablEnabled = false;
    // Cleared by the chat history load when it ends.
    public boolean historyLoading = false;
    // The contact card's names for the flags read from resources in initPropertiesValues.
    public boolean blockingEnabled = false;
    public boolean supportsInvites = false;
    public boolean addParticipantEnabled = false;
    // The build's CI revision, shown on the about screen.
    public final String revision = com.meldevo.beam.BuildConfig.BUILD_NUMBER_CI;

    // Call history is also kept in the system call log (StackConfig.nativeCallHistoryEnabled).
    public boolean useSystemCallLog = false;

    // A debuggable build (the manifest's debuggable flag).
    public boolean debugBuild = false;

    /**
     * Null unless readAloudEnabled was true and the engine was built without an exception.
     */
    public TextToSpeech textToSpeech;


    /**
     * Static and read once in configureCrashReports, where false turns the crash kit into a
     * disabled one.
     */
    private static boolean useCrashReports = true;
    /**
     * Read by shutdown() to decide whether to end the process; killService() overwrites it each
     * time it is called.
     */
    private boolean allowKillProcess = true;

    public static long bootTime = 0l;

    /**
     * Needs init() to have run, the wrapper to exist and the wrapper to report its init complete;
     * any missing piece gives false.
     */
    public static boolean isServiceReady() {
        return instance != null && instance.isInitialized
                && instance.oblafenService != null && instance.oblafenService.isInitComplete();
    }

    /**
     * Logs the three inputs, then applies the same checks as isServiceReady() with provisioning in
     * place of init completion.
     */
    public static boolean isProvisioned() {
        if (instance != null) {
            Log.log("BeamApp: isProvisioned: isInitialized=" + instance.isInitialized
                    + " instance.qsi=" + instance.oblafenService
                    + " isProvisioned=" + (instance.oblafenService != null ? instance.oblafenService.isProvisioned() : false));
        }
        return instance != null && instance.isInitialized
                && instance.oblafenService != null && instance.oblafenService.isProvisioned();
    }

    public static boolean isLoggedIn() {
        // Client creation is read from OblafenController rather than from the service wrapper, so
        // this can differ from isServiceReady().
        return instance != null && instance.isInitialized && instance.oblafenService != null
                && OblafenController.isClientCreated();
    }

    public synchronized void refresh() {}

    /**
     * Looks the uid up as a key of registeredUids; a null uid is accepted by HashMap and matches
     * only a registered null. Any exception turns into false.
     */
    public boolean isUidRegistered(final String uid) {
        Log.log("BeamApp: isRcsEnabled: uid=", uid);
        try {
            return registeredUids.containsKey(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The first alias stored for a uid wins: registerUid("u1","A") then registerUid("u1","B")
     * leaves "A", until lock() clears the map.
     */
    public void registerUid(final String uid, final String itemAlias) {
        if (!isUidRegistered(uid)) {
            registeredUids.put(uid, itemAlias);
        }
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class from a secondary dex file is loaded,
        // which includes code reached from onCreate().
        MultiDex.install(this);
    }

    /**
     * Weaker than isServiceReady(): it does not ask the wrapper whether its init has completed.
     */
    public static boolean isInitialized() {
        return instance != null && instance.isInitialized && instance.oblafenService != null;
    }

    /**
     * Clears the static instance first, so the static accessors already report not ready while
     * teardown runs on this thread.
     */
    public static void shutdown() {
        Log.logToSinks("BeamApp: shutdown");
        final BeamApp that = instance;
        instance = null;
        if (that != null) {
            that.disconnectFromService();
            if (that.allowKillProcess) {
                try {
                    // Blocks the calling thread for four seconds before the process is ended; with
                    // allowKillProcess false the process keeps running after disconnecting.
                    Thread.sleep(4000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                that.killSelf();
            }
        }
    }

    @Override
    public void onShutdown() {
        // The task runs on a new plain thread, not on the handler.
        new Thread(new BeamAppRefreshTask(this)).start();
    }

    /**
     * The flag stored here is what a later shutdown() reads; the ServiceKiller task runs on the
     * main-thread handler after 100 ms, so handler must already exist (it is created in
     * onCreate()).
     */
    public void killService(final boolean shouldKillProcess) {
        Log.logToSinks("BeamApp: killService: allowKillProcess=", shouldKillProcess);
        allowKillProcess = shouldKillProcess;
        handler.postDelayed(new ServiceKiller(this), 100L);
    }

    private void killSelf() {
        Log.logToSinks("BeamApp: killSelf");
        // Killing its own pid ends the whole process, so every static field, including instance
        // and oblafenConfig, is lost.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Static, set once in onCreate(); null before that or if ConfigLoader.load threw.
     */
    private static StackConfig oblafenConfig;

    private LocalBroadcastManager localBroadcastManager;
    private PhoneStateListenerImpl appManager;
    private AvatarCache avatarCache;
    private ContactCache contactCache;
    private ContactCardStatusCache contactCardStatusCache;
    private ProgressFTThumbnailCache progressFTThumbnailCache;

    /**
     * Set true as the last step of init() and false in disconnectFromService(), which lets init()
     * rebuild everything after a disconnect.
     */
    private boolean isInitialized;
    /**
     * Guards connectToService() so only its first call acts; within this class it is reset only by
     * init() when it rebuilds state.
     */
    private boolean isConnecting;
    private boolean isDelayedInit;
    /**
     * Read by exitApp() to choose whether the exit passes through the sign-in screen; starts true.
     */
    private boolean isRootScreen = true;

    /**
     * Maps each registered uid to its alias; access is not synchronized.
     */
    private final HashMap<String, String> registeredUids = new HashMap<>();

    /**
     * Holds one activity type at a time; 0 means none.
     */
    private int userActivity;

    public static StackConfig getOblafenConfig() {
        return oblafenConfig;
    }

    /** Other names callers use for getOblafenConfig(). */
    public static StackConfig getStackConfig() {
        return getOblafenConfig();
    }

    public static StackConfig getConfig() {
        return getOblafenConfig();
    }

    public static StackConfig getAppConfig() {
        return getOblafenConfig();
    }

    public static PhoneStateListenerImpl getAppManager() {
        return instance == null ? null : instance.appManager;
    }

    /**
     * avatarCache and contactCache are set to null by disconnectFromService(), so these getters
     * can return null even while instance is still set.
     */
    public static AvatarCache getAvatarCache() {
        return instance == null ? null : instance.avatarCache;
    }

    public static ContactCache getContactCache() {
        return instance == null ? null : instance.contactCache;
    }

    /**
     * This cache is only cleared on disconnect, never nulled, so the same object keeps being
     * returned while instance is set.
     */
    public static ContactCardStatusCache getContactCardStatusCache() {
        return instance == null ? null : instance.contactCardStatusCache;
    }

    public static ProgressFTThumbnailCache getProgressFTThumbnailCache() {
        return instance == null ? null : instance.progressFTThumbnailCache;
    }

    /**
     * Returns the status code of GoogleApiAvailability; ConnectionResult.SUCCESS means the
     * services are usable.
     */
    public static int getGmsAvailability(final Context context) {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * Checks whether the entry named after this package under external storage's Android/data is a
     * plain file rather than a directory. Without mounted storage it returns false without
     * looking; the dialog is shown only when the result is true, showCacheError is set and context
     * is not null.
     */
    public static boolean isGoogleServicesCacheBugged(final Context context, final boolean showCacheError) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final String path = Environment.getExternalStorageDirectory()
                                + "/Android/data";
            Log.log("BeamApp isGoogleServicesCacheBugged: path=", path,
                    " showDialog=", showCacheError,
                    " context=", context);
            final boolean result = hasBuggedCacheDir(context, path);
            if (result && showCacheError && context != null) {
                try {
                    BeamDialog.showTitledMessageDialog(context, null,
                            context.getResources().getString(R.string.dialog_error),
                            context.getResources().getString(R.string.google_play_services_cache_error),
                            false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        Log.log("BeamApp isGoogleServicesCacheBugged: media not mounted");
        return false;
    }

    /**
     * A null context makes getPackageName() throw, and an unreadable folder makes listFiles()
     * return null so the loop throws; both land in the catch and give false. The loop stops at the
     * first matching entry that is not a directory.
     */
    private static boolean hasBuggedCacheDir(final Context context, final String path) {
        boolean result = false;
        try {
            final String packageName = context.getPackageName();
            final File cacheFile = new File(path);
            Log.log("BeamApp isGoogleServicesCacheBugged: packageName=", packageName,
                    " cacheFile.getName=", cacheFile.getAbsolutePath());
            final File[] files = cacheFile.listFiles();
            for (File file : files) {
                if (file.getName().equals(packageName)) {
                    Log.log("BeamApp isGoogleServicesCacheBugged file=",
                            file.getName(),
                            " file.isDirectory=",
                            file.isDirectory());
                    if (!file.isDirectory()) {
                        // cache folder is a file
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.log("BeamApp isGoogleServicesCacheBugged: result=", result);
        }
        return result;
    }


    /**
     * Null until init() runs and after shutdown() starts.
     */
    public static BeamApp getInstance() {
        return instance;
    }

    /**
     * DISABLED gives false; ENABLED or DEFAULT defers to the resolved activity's enabled
     * attribute; any other state falls through to false. The package manager is taken from
     * getInstance(), so before init() the call throws into the catch and the result is false.
     */
    public static boolean isActivityEnabled(final Context context,
                                            final Class<?> activityClass) {
        try {
            // Check activity enabled state
            final ComponentName component = new ComponentName(context.getApplicationContext(), activityClass);
            Log.logToSinks("BeamApp", "isActivityEnabled: packageName=", component.getPackageName(),
                    ", className=", component.getShortClassName());
            final PackageManager pm = BeamApp.getInstance().getApplicationContext().getPackageManager();
            final int enableSetting = pm.getComponentEnabledSetting(component);
            Log.logToSinks("BeamApp", "isActivityEnabled: enableSetting=", enableSetting);
            if (enableSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return false;
            }
            else if (enableSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || enableSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                // resolve the activity to read its enabled state
                final Intent intent = new Intent();
                intent.setComponent(component);
                // With flags 0 the resolution returns null when nothing matches the component,
                // which counts as disabled.
                final ResolveInfo resolveInfo = pm.resolveActivity(
                        intent, 0);
                if (resolveInfo == null) {
                    return false;
                }
                return resolveInfo.activityInfo.enabled;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set by markSignInTime(), which exitApp() calls; cleared lazily by isSignInInProgress().
     */
    private boolean isSignInPending;
    private long signInStartTime;


    /**
     * True only within 700 ms of markSignInTime(): marked at t=1000, a call at t=1500 sees 500 and
     * returns true, while a call at t=1800 sees 800, clears the flag and returns false, as does
     * every later call.
     */
    public static boolean isSignInInProgress() {
        if (instance != null && instance.isSignInPending) {
            final long signInTime = System.currentTimeMillis() - instance.signInStartTime;
            if (signInTime < 700) {
                return true;
            }
            // Pending flag too old, let's reset it
            instance.isSignInPending = false;
        }
        return false;
    }


    /**
     * Needs the wrapper and its IMS SDK. The local number and profile name are captured and stored
     * first, while the client still holds them; then the SDK is deprovisioned, notifications and
     * the launcher badge are cleared, the service is told to sign out, a process-ending kill is
     * scheduled and the current screen is finished. Without the SDK only an error toast is shown.
     */
    public void deprovision() {
        if (oblafenService != null && oblafenService.getImsSdk() != null) {
            final String localUri = OblafenController.getInstance().getLocalUserUri();
            final String phoneNumber = new Uri(localUri).getPhoneNumber();
            final String displayName = MyProfile.getInstance(BeamApp.getInstance()).getProfile().getFullName();
            Log.logToSinks("BeamApp: deprovision: name=", displayName, ", number=", phoneNumber);
            PreferencesController.setPreference(this,
                    "LAST_SIGN_IN_PHONE_NUMBER", phoneNumber, true);
            PreferencesController.setPreference(this,
                    "LAST_SIGN_IN_NAME", displayName, true);

            oblafenService.getImsSdk().deprovision();

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

            // Setting the count to 0 removes the unread badge from the launcher icon.
            ShortcutBadger.applyCount(this, 0);
            sendSignOutService();
            killService(true);

            if (ActivityTracker.getCurrentActivity() != null) {
                ActivityTracker.getCurrentActivity().finish();
            }
        } else {
            Toast.makeText(this, R.string.dialog_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delivered as a started-service intent through the application context, so it does not depend
     * on any activity being alive.
     */
    private void sendSignOutService() {
        Intent service = new Intent(this, OblafenService.class);
        service.setAction("com.oblafen.service.SIGN_OUT");
        getApplicationContext().startService(service);
    }


    private void markSignInTime() {
        isSignInPending = true;
        signInStartTime = System.currentTimeMillis();
    }

    /**
     * Quits the app. The behaviour depends on the state of the stack in current task.
     *
     * @param activity currently running activity
     */
    private static boolean exitMode;

    /** True once exitApp() has run: the home screen then ends the process when it comes back. */
    public static boolean isExitMode() {
        return exitMode;
    }

    /**
     * Moves the task back and marks sign-in time first. For the home or sign-in screen, the
     * sign-in screen finishes itself, and the home screen is relaunched with CLEAR_TOP and
     * EXTRA_EXIT_APP, either as the sign-in screen or as home. Any other screen finishes and is
     * unregistered.
     */
    public static void exitApp(final Activity activity) {
        exitMode = true;
        activity.moveTaskToBack(true);
        boolean isHomeScreenRoot = true;
        if (instance != null) {
            instance.markSignInTime();
            isHomeScreenRoot = instance.isRootScreen;
        }

        final boolean isHomeActivity = activity instanceof HomeActivityPager;
        final boolean isWizardActivity = activity instanceof SignInServiceActivity;
        if (isHomeActivity || isWizardActivity) {
            // Only logged; the choice below depends on wizardIndex alone.
            final int homeIndex = OblafenActivity.indexOfActivity("HomeActivityPager");
            final int wizardIndex = OblafenActivity.indexOfActivity("SignInServiceActivity");
            Log.logToSinks("BeamApp: exitApp: homeIndex=", homeIndex,
                    ", signInIndex=", wizardIndex,
                    ", activity=", activity,
                    ", isHomeScreenRoot=", isHomeScreenRoot);
            // True only when the home screen is not root and the sign-in screen sits at index 0.
            // Example: isRootScreen false, sign-in at index 0, called from home: the sign-in
            // screen is brought up with the exit extra. With isRootScreen true the test compares
            // -1 with 0 and always takes the else branch.
            if ((isHomeScreenRoot ? -1 : wizardIndex) == 0) {
                if (isWizardActivity) {
                    activity.finish();
                } else {
                    // Move up to sign in screen and quit
                    final Intent intent = new Intent(activity, SignInServiceActivity.class);
                    // CLEAR_TOP finishes the activities above an existing sign-in screen and hands
                    // it this intent, where EXTRA_EXIT_APP is read.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXTRA_EXIT_APP", true);
                    activity.startActivity(intent);
                }
            } else {
                if (isWizardActivity) {
                    activity.finish();
                } else {
                    // Move up to home screen and quit
                    final Intent intent = new Intent(activity, HomeActivityPager.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXTRA_EXIT_APP", true);
                    activity.startActivity(intent);
                }
            }
        } else {
            activity.finish();
            OblafenActivity.unregisterActivity(activity);
        }
    }

    /** The behaviour flags above, read as settings (the application instance holds them). */
    public static BeamApp getSettings() {
        return instance;
    }

    public static boolean isGroupTitleRefreshEnabled() {
        return instance != null && instance.groupTitleRefreshEnabled;
    }

    public static boolean isConversationCallEnabled() {
        return instance != null && instance.conversationCallEnabled;
    }

    /** True while the service wrapper is bound and its client is ready. */
    public static boolean isClientRunning() {
        return instance != null && instance.isOblafenServiceConnected();
    }

    public static BeamApp getBeamSettings() {
        return instance;
    }

    public static ContactCardStatusCache getOnlineStatusCache() {
        return getContactCardStatusCache();
    }

    /** The cached contact lists and their uid map (the buddies). */
    public static ContactListCache getBuddyCache() {
        return instance == null ? null : instance.getTaskIdHolder();
    }

    /** A screen that needs Google Play services is not opened while its cache is broken. */
    public static boolean isLaunchBlocked(final Context context, final boolean showCacheError) {
        return isGoogleServicesCacheBugged(context, showCacheError);
    }

    public static boolean isAblEnabled() {
        return instance != null && instance.ablEnabled;
    }

    /**
     * The activity is only logged.
     */
    public void stopAbl(Activity activity) {
        Log.logToSinks("BeamApp: stopAbl: activity=", activity);
        ablEnabled = false;
    }

    /** Drops the registered RCS uids before they are loaded again. */
    public void lock() {
        registeredUids.clear();
    }

    /**
     * Shows the generic error string; a null activity does nothing.
     */
    public void showContactNotFound(Activity activity) {
        if (activity != null) {
            android.widget.Toast.makeText(activity, R.string.dialog_error, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Calling equalsIgnoreCase on the constant means a null product gives false instead of
     * throwing.
     */
    public static boolean isBeammetoVolte() {
        return instance != null && oblafenConfig != null && "beammeto_volte".equalsIgnoreCase(oblafenConfig.product);
    }

    /**
     * Builds a new Typeface on every call, unlike getCurrentTypeface() which caches; a null or
     * unknown setting gives Font1.
     */
    public static Typeface getFontForSetting(Activity context, String settingFont) {
        if ("FONT_NUM2".equals(settingFont)) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/Font2.ttf");
        } else if ("FONT_NUM3".equals(settingFont)) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/Font3.ttf");
        } else if ("FONT_NUM1".equals(settingFont)) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/Font1.ttf");
        } else if ("FONT_NUM4".equals(settingFont)) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/Font4.ttf");
        } else if ("FONT_NUM5".equals(settingFont)) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/Font5.ttf");
        }
        return Typeface.createFromAsset(context.getAssets(), "fonts/Font1.ttf");
    }

    /**
     * A package "com.example" gives "com.example:service".
     */
    public static String getServiceProcessName(Context context) {
        return context.getPackageName() + ":service";
    }


    public static void clearUserState(final String uid) {
            final PhoneStateListenerImpl ctrl = getAppManager();
            ctrl.addOngoingTransfer(uid);

            final VoiceCallHandler vch = VoiceCallHandler.getInstance();
            vch.addOngoingFileTransfer(uid);
    }


    /**
     * Both the config flag and UiCommons must agree; a null config gives false.
     */
    public static boolean isHdVoiceCallEnabled() {
        final StackConfig config = getOblafenConfig();
        if (config != null && config.hdVoiceCallEnabled) {
            return UiCommons.isHdVoiceCallEnabled();
        }
        return false;
    }


    public void setRootScreen(boolean isRoot) {
        isRootScreen = isRoot;
    }


    @Override
    public void onCreate() {
        // Runs before super.onCreate(), so the rest of start-up already runs with the crash kit
        // registered.
        configureCrashReports();
        Log.logToSinks("BeamApp: onCreate: DEVICE=", Build.DEVICE,
                " Android Version=", Build.VERSION.SDK_INT);
        long startPerf1 = System.currentTimeMillis();
        long stopPerf1;
        super.onCreate();
        // FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute.
        debugBuild = (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        stopPerf1 = System.currentTimeMillis() - startPerf1;
        Log.logToSinks("BeamApp: onCreate: Step 1 PERF=" + stopPerf1);
        // Application.onCreate() runs on the main thread, so this handler is bound to the main
        // looper and every task posted through it runs on the UI thread.
        handler = new Handler();

        // A failure here leaves oblafenConfig null. Later code that reads its fields without a check
        // (init(), onServiceReady(), onSignedIn(), storeDeviceInfo()) would then throw.
        try {
            oblafenConfig = ConfigLoader.load(this);
            // These two flags check for null, unlike initFirebase() and the later readers.
            useSystemCallLog = oblafenConfig != null && oblafenConfig.nativeCallHistoryEnabled;
            addParticipantEnabled = oblafenConfig != null && oblafenConfig.addParticipantEnabled;
            // Firebase start-up reads oblafenConfig, so the config has to be loaded first.
            initFirebase();
            // Shares the try block with initFirebase(), so if Firebase start-up throws, CrashCap
            // is not initialized.
            initBridge();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try block, so the service helper is set up even when the config failed to
        // load.
        OblafenServiceHelper.init(handler, this);

        stopPerf1 = System.currentTimeMillis() - startPerf1;
        Log.logToSinks("BeamApp: onCreate: Step 2 PERF=" + stopPerf1);
        logMapApiKey();

        // Static renderer default, set before any call screen can build a renderer.
        VideoOutCameraGL20Render.IS_FULLSCREEN_DEFAULT = getResources().getBoolean(R.bool.video_call_fullscreen_default);
        stopPerf1 = System.currentTimeMillis() - startPerf1;
        Log.logToSinks("BeamApp: onCreate: Step 4 PERF=" + stopPerf1);

        try {
            myProfile = MyProfile.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopPerf1 = System.currentTimeMillis() - startPerf1;
        Log.logToSinks("BeamApp: onCreate: " + " END PERF=" + stopPerf1);

        // Runs after the config load but does not use it; every resource flag is set here.
        initPropertiesValues(this);

        ActivityTracker.setAppContext(this);

        UiCommons.setCallActivityAliasEnabled(getApplicationContext(), true);

        // The call actions the receiver reacts to; an action missing here never reaches
        // callReceiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblafen.service.mmtel.INCOMING_CALL");
        intentFilter.addAction("com.oblafen.service.mmtel.ANSWERED_CALL");
        intentFilter.addAction("com.oblafen.service.mmtel.CANCELLED_CALL");
        intentFilter.addAction("com.oblafen.service.mmtel.BACKGROUND_CALL");
        intentFilter.addAction("com.oblafen.service.mmtel.DISMISS_CALL");
        intentFilter.addAction("com.oblafen.service.mmtel.ANSWER_CALL");
        intentFilter.addAction("com.oblafen.service.mmtel.MUTE_CALL");

        // LocalBroadcastManager delivers only broadcasts sent through it inside this process, so
        // the system and other apps cannot reach callReceiver this way.
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.registerReceiver(callReceiver, intentFilter);
        // The same receiver object also receives activity lifecycle events for every activity.
        registerActivityLifecycleCallbacks(callReceiver);

        // The bundled configuration uses the emoji font shipped inside the app, so nothing is
        // downloaded.
        EmojiCompat.Config config = new BundledEmojiCompatConfig(this);
        EmojiCompat.init(config);

        Log.logToSinks("BeamApp: BuildConfig params:",
                " BuildConfig.DEBUG=", false,
                ", BuildConfig.ENABLE_LOG=", false,
                ", BuildConfig.ENABLE_CAP=", true,
                ", BuildConfig.BUILD_NUMBER_CI=", "860");
    }

    private void initBridge() {
        CrashCap.initialize(this);
    }

    /**
     * Reads fcmEnabled without a null check. initializeApp returns null when no default options
     * are found in resources; then no token is read and only the empty string is logged.
     */
    private void initFirebase() {
        if (oblafenConfig.fcmEnabled) {
            final FirebaseApp app = FirebaseApp.initializeApp(this);
            String token = "";
            if (app != null) {
                // The token read here is stored as is; nothing in this class stores it again
                // later.
                token = FirebaseInstanceId.getInstance(app).getToken();
                PreferencesController.setPreference(this,
                        "USER_PREF_FCM_TOKEN", token);
            }
            Log.log("BeamApp: onCreate: firebaseApp=" + app + " token=" + token);
        }
    }

    /**
     * Each flag is read through ActivityTracker.getBoolean in one try block; settings flags follow
     * via initSettingsValues.
     */
    private void initPropertiesValues(Context context) {
        try {
            showLastMessageConversationIconType = ActivityTracker.getBoolean(context, R.bool.show_last_message_conversation_icon_type);
            clickable = ActivityTracker.getBoolean(context, R.bool.show_preview_info_on_avatar_click);

            messageTypeIconsEnabled = ActivityTracker.getBoolean(context, R.bool.show_message_icon_type);
            profileTabEnabled = ActivityTracker.getBoolean(context, R.bool.show_info_tab);

            showAppsSupportingInvites = ActivityTracker.getBoolean(context, R.bool.show_apps_supporting_invits);
            shareMapOnLocationClick = ActivityTracker.getBoolean(context, R.bool.show_apps_supporting_maps);
            isGroupSubjectEditEnabled = ActivityTracker.getBoolean(context, R.bool.can_edit_groupchat_subject);
            showBlockContactUnderThreeDots = ActivityTracker.getBoolean(context, R.bool.show_block_contact_under_three_dots);
            // These copies take the values read just above, so they must stay after the lines that
            // set their sources.
            blockingEnabled = showBlockContactUnderThreeDots;
            supportsInvites = showAppsSupportingInvites;
            customRingtoneEnabled = ActivityTracker.getBoolean(context, R.bool.can_custom_ringtone);
            readAloudEnabled = ActivityTracker.getBoolean(context, R.bool.have_read_text_aloud);
            showTestCrashOption = ActivityTracker.getBoolean(context, R.bool.show_test_crash_option);
            haveExtendGroupChat = ActivityTracker.getBoolean(context, R.bool.have_extend_group_chat);
            callLogDetailChatEnable = ActivityTracker.getBoolean(context, R.bool.call_log_detail_chat_enable);
            isPaddingEnabled = ActivityTracker.getBoolean(context, R.bool.disable_bubble_chat_full_width);
            isColoredOutgoingEnabled = ActivityTracker.getBoolean(context, R.bool.is_two_colors_chat_bubble);
            showSlidingTab = ActivityTracker.getBoolean(context, R.bool.show_sliding_tab);
            showVideoCallZoomInfo = ActivityTracker.getBoolean(context, R.bool.show_video_call_zoom_info);
            multipleImageShareEnable = ActivityTracker.getBoolean(context, R.bool.multiple_image_share_enable);
            enableContactMerging = ActivityTracker.getBoolean(context, R.bool.enable_contact_merging);
            isSingleChatButtonCallIcon = ActivityTracker.getBoolean(context, R.bool.is_single_chat_button_call_icon);
            isSingleChatExtendGroupChat = ActivityTracker.getBoolean(context, R.bool.is_single_chat_extend_group_chat);
            showContactNumberInChat = ActivityTracker.getBoolean(context, R.bool.show_contact_number_in_chat);
            showMiniContactCardInChatTopBar = ActivityTracker.getBoolean(context, R.bool.show_mini_contact_card_in_chat_top_bar);

            showAboutMenu = ActivityTracker.getBoolean(context, R.bool.about_menu_display_in_menu);
            showAboutInProfile = ActivityTracker.getBoolean(context, R.bool.about_menu_display_in_info);
            callLogTabsEnabled = ActivityTracker.getBoolean(context, R.bool.call_log_filter);

            showTitleOnLeft = ActivityTracker.getBoolean(context, R.bool.show_title_on_left);
            showTitleIconOnRight = ActivityTracker.getBoolean(context, R.bool.show_title_icon_on_right);
            overrideChatTopBarShowContactTextInsteadOfIcon = ActivityTracker.getBoolean(context, R.bool.override_chat_top_bar_show_contact_text_instead_of_icon);
            disablePagerSwipe = ActivityTracker.getBoolean(context, R.bool.disable_main_swipe);

            enableWizardSwipe = ActivityTracker.getBoolean(context, R.bool.enable_wizard_swipe);
            otbBackEnabled = ActivityTracker.getBoolean(context, R.bool.display_wizard_back_button);
            displayWizardWifiCallingSpecialties = ActivityTracker.getBoolean(context, R.bool.display_wizard_wifi_calling_specialties);
            displayWizardEmergenciesSpecialties = ActivityTracker.getBoolean(context, R.bool.display_wizard_emergencies_specialties);
            displayWizardSmsDefaultApp = ActivityTracker.getBoolean(context, R.bool.display_wizard_sms_default_app);
            displayWizardForceStopInformation = ActivityTracker.getBoolean(context, R.bool.display_wizard_force_stop_information);
            displayWizardPersonalInformation = ActivityTracker.getBoolean(context, R.bool.display_wizard_personal_information);
            displayWizardOutTheBoxProfile = ActivityTracker.getBoolean(context, R.bool.display_wizard_out_the_box_profile);
            displayWizardWelcomeScreen = ActivityTracker.getBoolean(context, R.bool.display_wizard_welcome_screen);
            displayWizardWelcomeScreenImage = ActivityTracker.getBoolean(context, R.bool.display_wizard_welcome_screen_image);
            displayWizardWifiCalling = ActivityTracker.getBoolean(context, R.bool.display_wizard_wifi_calling);
            displayWizardEmergencyCallAddress = ActivityTracker.getBoolean(context, R.bool.display_wizard_emergency_call_address);

            enableContactsListSwipe = ActivityTracker.getBoolean(context, R.bool.enable_contacts_list_swipe);

            showHdIndicator = ActivityTracker.getBoolean(context, R.bool.show_hd_indicator);
            showIndividualContactCardNumberList = ActivityTracker.getBoolean(context, R.bool.show_individual_contact_card_number_list);

            // Without the ringtone feature the path is never read and stays null.
            if (customRingtoneEnabled) {
                customRingtonePath = PreferencesController.getPreference(context,
                        "USER_PREF_CUSTOM_RINGTONE_AUDIO_PATH", null);
            }

            // Only logged; the engine below is built from the resource flag alone.
            final boolean isReadtext = PreferencesController.isReadIncomingMsgALoudEnabled(context);
            Log.logToSinks("BeamApp: initPropertiesValues: isReadIncomingMsgALoudEnabled=", isReadtext);
            if (readAloudEnabled) {
                try {
                    // A null init listener means nothing is told when the engine finishes loading;
                    // 0.9 is slightly slower than the normal rate of 1.0.
                    this.textToSpeech = new TextToSpeech(context, null);
                    this.textToSpeech.setSpeechRate(0.9f);
                    this.textToSpeech.setOnUtteranceCompletedListener(new TtsUtteranceListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Resets the field so readers see null rather than a half-configured engine.
                    this.textToSpeech = null;
                }
            }

            // getInteger throws when the resource is missing, which skips every flag after it.
            maxContactsForSmsInvite = getResources().getInteger(R.integer.max_nb_contacts_for_sms_invit);

            contactScreenCustomSearchTextbox = ActivityTracker.getBoolean(context, R.bool.contact_screen_custom_search_textbox);
            showFilterTabs = ActivityTracker.getBoolean(context, R.bool.contact_screen_filter_fragment);
            contactsDiscoveryBarThemeColors = ActivityTracker.getBoolean(context, R.bool.contacts_discovery_bar_theme_colors);
            showFilterTitle = ActivityTracker.getBoolean(context, R.bool.contacts_screen_display_filter_as_title);

            showPopupNotificationInapp = ActivityTracker.getBoolean(context, R.bool.show_popup_notification_inapp);
            showSmsInvitationDialog = ActivityTracker.getBoolean(context, R.bool.show_sms_invitation_dialog);
            sendSmsInvitationViaNative = ActivityTracker.getBoolean(context, R.bool.send_sms_invitation_via_native);
            enrichedVideoCallEnabled = ActivityTracker.getBoolean(context, R.bool.enable_enriched_video_call);
            hideUnreadCount = ActivityTracker.getBoolean(context, R.bool.bold_new_message_instead_of_badge);
            showEmergencyDialogAfterCall = ActivityTracker.getBoolean(context, R.bool.show_emergency_dialog_after_call);
            showDefaultSmsAppSetting = ActivityTracker.getBoolean(context, R.bool.show_default_sms_app_setting);
            disableKeypadCallAnimation = ActivityTracker.getBoolean(context, R.bool.disable_keypad_call_animation);
            displayMissCallForTimerInRecentCallDetail = ActivityTracker.getBoolean(context, R.bool.display_miss_call_for_timer_in_recent_call_detail);

            t9SearchEnabled = ActivityTracker.getBoolean(context, R.bool.use_t9_search);
            inAppTabsEnabled = ActivityTracker.getBoolean(context, R.bool.show_generic_picker_tabs);
            isTabLowerCase = ActivityTracker.getBoolean(context, R.bool.is_tab_lower_case);
            hideStickerButton = ActivityTracker.getBoolean(context, R.bool.hide_sticker_button);
            initSettingsValues(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when every read before it in initPropertiesValues succeeded.
     */
    private void initSettingsValues(Context context) {
        disableOutTheBox = ActivityTracker.getBoolean(context, R.bool.disable_out_the_box);
        hideJoynService = ActivityTracker.getBoolean(context, R.bool.hide_settings_joyn_service);
        hideCustomiseJoyn = ActivityTracker.getBoolean(context, R.bool.hide_settings_customize_joyn_app);
        hideFileTransfer = ActivityTracker.getBoolean(context, R.bool.hide_settings_chat_file_transfer);
        hideVideoCall = ActivityTracker.getBoolean(context, R.bool.hide_settings_call_video);
        hidePrivateCall = ActivityTracker.getBoolean(context, R.bool.hide_settings_private_call);
        hideWhiteList = ActivityTracker.getBoolean(context, R.bool.hide_settings_wifi_white_list);
        hideVideoPerformance = ActivityTracker.getBoolean(context, R.bool.hide_settings_video_performance);
        hideCallSet = ActivityTracker.getBoolean(context, R.bool.hide_settings_calls);
        hideSettingsMore = ActivityTracker.getBoolean(context, R.bool.hide_settings_more);
        hideFeedback = ActivityTracker.getBoolean(context, R.bool.hide_settings_feedback);
        hideStatusIcon = ActivityTracker.getBoolean(context, R.bool.hide_settings_status_icon);
        hideAbout = ActivityTracker.getBoolean(context, R.bool.hide_settings_about);
        hideShowAllContacts = ActivityTracker.getBoolean(context, R.bool.hide_settings_show_all_contact);
        hideSettingsCustomizeTheme = ActivityTracker.getBoolean(context, R.bool.hide_settings_customize_theme);
        hideSettingsCustomizeBubble = ActivityTracker.getBoolean(context, R.bool.hide_settings_customize_bubble);
        backgroundPhotoDisabled = ActivityTracker.getBoolean(context, R.bool.hide_settings_customize_background);
        hideWifiCallOutgoing = ActivityTracker.getBoolean(context, R.bool.hide_settings_ip_calling);
        hideContactAvailability = ActivityTracker.getBoolean(context, R.bool.hide_settings_show_contact_avaibility);

        // Overwrites the true default only if this read is reached.
        isGroupChatNotificationSettingEnabled = ActivityTracker.getBoolean(context, R.bool.have_group_chat_members_fragment_mute_notification);
    }

    /**
     * disabled(!useCrashReports) keeps the kit registered with Fabric even when reports are off,
     * so calls to it stay valid.
     */
    private void configureCrashReports() {
        Log.log("BeamApp: configureCrashReports: useCrashReports=", useCrashReports);
        final Crashlytics crashlyticsKit =
                new Crashlytics.Builder()
                        .core(new CrashlyticsCore.Builder()
                                .disabled(!useCrashReports)
                                .build()).build();
        Fabric.with(this, crashlyticsKit);
    }

    /**
     * Refreshed by every getMyProfile() call; set to null in onTerminate().
     */
    private MyProfile myProfile;

    public MyProfile getMyProfile() {
        // The client clears the instance to reload it (OblafenClientImpl.getLocalAvatar), so the
        // one kept here goes stale: what is saved through it never reaches the profile screens.
        try {
            // If getInstance throws, the previous value is returned.
            myProfile = MyProfile.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myProfile;
    }

    private Locale forcedLocale;

    /**
     * When forcedLocale is set, re-applies it over each new configuration so a system locale
     * change does not replace it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (forcedLocale != null) {
            // Copies newConfig so the object passed in is left unchanged.
            final Configuration configuration = new Configuration(newConfig);
            configuration.locale = forcedLocale;
            Locale.setDefault(forcedLocale);
            getBaseContext().getResources()
                    .updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Logs only whether the API key is present, never its value.
     */
    private void logMapApiKey() {
        try {
            final ApplicationInfo applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                final String value = applicationInfo.metaData.getString("com.google.android.geo.API_KEY");
                Log.logToSinks("BeamApp: logGoogleMapApiKey: key=com.google.android.geo.API_KEY, isSet=", value != null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private and created in onCreate(); null before that.
     */
    Handler handler;

    public Handler getHandler() {
        return handler;
    }

    private void schedulePeriodicTask() {
        final BeamAppPeriodicTask task = new BeamAppPeriodicTask(this);
        TaskScheduler.getInstance().schedule(task, 2000);
    }

    /**
     * The setup body runs once per initialized period: repeated calls skip it until
     * disconnectFromService() clears isInitialized. The enriched-call cache check below runs on
     * every call.
     */
    public void init() {
        long t0 = System.currentTimeMillis();
        Log.logToSinks("BeamApp: init: isInitialized=", isInitialized);
        if (!isInitialized) {
            Log.logToSinks("BeamApp: init: perform init");
            // Published before the caches exist, so static getters can briefly return null caches
            // while this block runs.
            instance = this;

            Log.logToSinks("BeamApp: init: stop1: PERF1=", System.currentTimeMillis() - t0);

            avatarCache = new AvatarCache();
            contactCache = new ContactCache();
            contactCardStatusCache = new ContactCardStatusCache();
            progressFTThumbnailCache = new ProgressFTThumbnailCache();
            // The periodic task is scheduled again each time init() rebuilds state.
            schedulePeriodicTask();

            Log.logToSinks("BeamApp: init: stop2: PERF1=", System.currentTimeMillis() - t0);

            NotificationsHelper.init(this);

            Log.logToSinks("BeamApp: init: stop3: PERF1=", System.currentTimeMillis() - t0);

            appManager = new PhoneStateListenerImpl(this);
            appManager.startListening();

            Log.logToSinks("BeamApp: init: stop4: PERF1=", System.currentTimeMillis() - t0);

            receiverManager = new OblafenReceiverHandler();

            Log.logToSinks("BeamApp: init: PERF1=", System.currentTimeMillis() - t0);

            // Cleared so a connection can be requested again after a rebuild.
            isConnecting = false;
            oblafenService = new QuickServiceInit(this, this);
            BeamNotifications.createNotificationChannels(getApplicationContext());
            // Set last, so isInitialized() stays false if any step above throws.
            isInitialized = true;
        }

        // oblafenConfig is read without a null check. If the load in onCreate() failed, this line
        // throws.
        if (oblafenConfig.enrichedCallEnabled && EnrichedCallTable.enrichedCallInfos == null) {
            UiCommons.initEnrichedCallObjectsCache(ActivityTracker.getContext());
        }
        Log.logToSinks("BeamApp: init: END=", System.currentTimeMillis() - t0);
    }

    /**
     * Writes into the default SharedPreferences. The inner try protects the URI part, so a bad
     * stored URI still lets product, build and openmax be applied; a null config throws into the
     * outer catch and nothing is applied. apply() writes asynchronously.
     */
    final void storeDeviceInfo() {
        try {
            final SharedPreferences.Editor sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this).edit();

            sharedPreferences.putString("product", oblafenConfig.product);
            sharedPreferences.putString("build", oblafenConfig.build);
            sharedPreferences.putString("openmax", String.valueOf(oblafenConfig.openMax));

            try {
                final String uri = PreferencesController.getPreference(this,
                        "HIDDEN_PREF_LAST_KNOWN_LOCAL_URI", null);
                // An empty or missing stored URI skips both user keys.
                if (uri != null && uri.length() > 0) {
                    sharedPreferences.putString("user_uri", uri);
                    final Uri uri1 = new Uri(uri);
                    sharedPreferences.putString("user_phonenumber", uri1.getPhoneNumber());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            sharedPreferences.apply();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public OblafenReceiverHandler getReceiverManager() {
        return receiverManager;
    }

    /**
     * Built when the object is constructed, so it exists before onCreate() registers it.
     */
    private final OblafenCallReceiver callReceiver = new OblafenCallReceiver();


    private OblafenReceiverHandler receiverManager;

    /**
     * Only the first call acts. With ignoreDelay false it adds this object as listener and returns
     * true. With ignoreDelay true it sets isConnecting, adds no listener and returns false, after
     * which every call returns false until init() resets the flag.
     */
    public boolean connectToService(boolean ignoreDelay) {
        Log.logToSinks("BeamApp: connectToService: ignoreDelay=", ignoreDelay);
        if (!isConnecting) {
            isConnecting = true;

            if (!ignoreDelay) {
                oblafenService.addListener(this);
                return true;
            }
        }
        return false;
    }

    /**
     * For source 3, fault 12 opens the roaming dialog and other faults are shown only while the
     * wrapper's init is incomplete; faults from any other source are always shown.
     */
    @Override
    public void onServiceFailure(int source, final int faultId, String faultName) {
        Log.logToSinks("BeamApp: onServiceFailed: faultId=", faultId);
        if (source == 3) {
            if (faultId == 12) {
                AllowRoamingDialogActivity.launch(this, true);
            } else if (!oblafenService.isInitComplete()) {
                showFault(faultId, faultName);
            }

        } else {
            showFault(faultId, faultName);
        }
    }

    @Override
    public void onConnectTimeout() {
        // A connect timeout is reported as fault 21 through the same path as service failures.
        showFault(21, null);
    }

    /**
     * Nothing is shown when no screen is current or it is not an ActivityHost; the task runs on
     * the main thread.
     */
    private void showFault(final int faultId, final String name) {
        final Activity currentActivity = ActivityTracker.getCurrentActivity();
        if (currentActivity != null && currentActivity instanceof ActivityHost) {
            final ActivityCallbackTask task = new ActivityCallbackTask(this, currentActivity, faultId, name);
            handler.post(task);
        }
    }

    // Sends the user back to the sign in screen when SMS provisioning is at steps 2, 4 or 5 and not provisioned
    public void checkSMSProvisioningStep() {
        Log.logToSinks("BeamApp: checkSMSProvisioningStep");
        try {
            if (provisioningManager != null) {
                final int step = provisioningManager.getSMSProvisioningStep();
                Log.logToSinks("BeamApp: checkSMSProvisioningStep: step=", step);
                if (step == 2 || step == 4 || step == 5) {
                    final Activity activity = ActivityTracker.getCurrentActivity();
                    if (activity != null && !(activity instanceof SignInServiceActivity)) {
                        // Screens already on the sign-in activity are left alone, as are
                        // provisioned users.
                        if (!isProvisioned()) {
                            SignInServiceActivity.start(activity, false, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers for client events first. With silent auto-provisioning it fetches the
     * ProvisioningManager by name, listens to it and checks the SMS step at once; otherwise, if
     * the sign-in screen is showing, it posts SignInJoinTask to it.
     */
    @Override
    public void onClientInitialized() {
        Log.logToSinks("BeamApp: onOblafenClientReady");

        final OblafenClient oblafenClient = OblafenController.getOblafenClient();
        if (oblafenClient != null) {
            oblafenClient.addOblafenClientListener(this);
        }

        final boolean shouldDoSilentAutoProv = getOblafenConfig() != null && getOblafenConfig().silentAutoProvisioning;
        if (shouldDoSilentAutoProv) {
            if (oblafenClient != null) {
                try {
                    // A wrong type throws ClassCastException, caught below like any other failure,
                    // which leaves provisioningManager unset.
                    provisioningManager = (ProvisioningManager) oblafenClient.getService("ProvisioningManager");
                    if (provisioningManager != null) {
                        Log.log("BeamApp: onOblafenClientReady: adding listener to provManager");
                        provisioningManager.addListener((ProvisioningListener) this);
                        checkSMSProvisioningStep();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } else {
            final Activity currentActivity = ActivityTracker.getCurrentActivity();
            if (currentActivity != null && currentActivity instanceof SignInServiceActivity) {
                final SignInJoinTask task = new SignInJoinTask(this, currentActivity);
                handler.post(task);
            }
        }
    }

    /**
     * Acts only while the sign-in screen is in front; other screens ignore state changes.
     */
    @Override
    public void onServiceStateChanged() {
        final Activity currentActivity = ActivityTracker.getCurrentActivity();
        if (currentActivity != null && currentActivity instanceof SignInServiceActivity) {
            final SignInQuitTask task = new SignInQuitTask(this, currentActivity);
            handler.post(task);

        }
    }

    @Override
    public void onServiceReady() {
        Log.logToSinks("BeamApp: onServiceInitComplete");
        // Reads syncAccountEnabled without a null check.
        if (oblafenConfig.syncAccountEnabled) {
            // The account helper's result goes into isHomeScreenRoot, which onSignedIn() reads; it
            // does not touch isRootScreen.
            isHomeScreenRoot = SyncAccountHelper.createAccount(this);
        }

        final Activity currentActivity = ActivityTracker.getCurrentActivity();
        if (currentActivity != null && currentActivity instanceof ActivityHost) {
            final ActivityFinishTask task = new ActivityFinishTask(this, currentActivity);
            // runOnUiThread runs the task at once when already on the UI thread, otherwise it is
            // queued.
            currentActivity.runOnUiThread(task);
        }
    }

    /**
     * Separate from isRootScreen; false unless onServiceReady() stored true from the account
     * helper.
     */
    private boolean isHomeScreenRoot;

    @Override
    public void onRefreshStatus() {
        Log.logToSinks("BeamApp: onServiceInitDelayed: PERF1=",
                System.currentTimeMillis() - HomeActivityPager.createdAtMillis);
        // A missing config counts as UI provisioning.
        final boolean useUiProv = getOblafenConfig() == null
                || !getOblafenConfig().silentAutoProvisioning;
        if (useUiProv) {
            SignInServiceActivity.start(ActivityTracker.getCurrentActivity(), false, false);
        }
    }

    @Override
    public void onRegInfoEvent(int arg0, String arg1) {
    }

    /**
     * Uses receiverManager and appManager without checks, so it needs init() to have run and no
     * disconnect since.
     */
    @Override
    public void onSignedIn() {
        Log.logToSinks("BeamApp: performSignInActions");
        final VoiceCallHandler vch = VoiceCallHandler.getInstance();
        vch.onIdle();
        receiverManager.processQueuedIntents(this);
        appManager.triggerMissedEvent();
        if (oblafenConfig.syncAccountEnabled && isHomeScreenRoot) {
            SyncAccountHelper.startSync(this);
        }

        NotificationsHelper.getInstance().logStartupState();
    }

    /**
     * Built in init() and set to null in disconnectFromService().
     */
    private QuickServiceInit oblafenService;

    public QuickServiceInit getOblafenService() {
        return oblafenService;
    }

    public boolean isOblafenServiceConnected() {
        if (oblafenService == null) {
            return false;
        }
        return oblafenService.isClientReady();
    }

    /**
     * The current screen is captured before teardown. The wrapper, avatar and contact caches and
     * the phone state listener are released and nulled, the status cache is only cleared, and
     * isInitialized goes false so init() can rebuild.
     */
    final void disconnectFromService() {
        try {
            Log.logToSinks("BeamApp: disconnectFromService");

            if (oblafenService != null) {
                oblafenService.disconnect(this);
                oblafenService = null;
            }

            final Activity homeActivity = ActivityTracker.getCurrentActivity();

            if (avatarCache != null) {
                avatarCache.clearAll();
                avatarCache = null;
            }

            if (contactCache != null) {
                contactCache.clear();
                contactCache = null;
            }

            if (contactCardStatusCache != null) {
                contactCardStatusCache.clear();
            }

            NotificationsHelper.destroy();

            OblafenController.destroy();

            isInitialized = false;

            if (appManager != null) {
                appManager.stopListening();
                appManager = null;
            }

            // Only screens other than home are sent back and exited here.
            if (homeActivity != null && !(homeActivity instanceof HomeActivityPager)) {
                homeActivity.moveTaskToBack(true);
                exitApp(homeActivity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Login and init states are captured before init() runs, so the check uses the state prior to
     * this call.
     */
    @Override
    public void onActivityCreate(ActivityHost activityHost) {
        Log.logToSinks("BeamApp: onActivityCreate: activity=" + activityHost.getClass().getName());
        final boolean isReady = isLoggedIn();
        // Calls the static isInitialized(), which also needs the wrapper, not the field of the
        // same name.
        boolean isInitialized = isInitialized();
        final boolean isConfiguredForSilentAutoProv = getOblafenConfig() != null && getOblafenConfig().silentAutoProvisioning;
        init();
        // With silent auto-provisioning and prior init the check is skipped. Otherwise a screen
        // that cannot start the service and is not a popup sends the user home when not logged in:
        // a deep link opened cold, for example, is finished and replaced by the home screen.
        if (!(isConfiguredForSilentAutoProv && isInitialized)) {
            if (!isReady && !activityHost.canInitService() && !activityHost.isPopupActivity()) {
                // The service is not ready yet, and this activity cannot be
                // resumed without a full initialization: restart from the home screen
                Log.logToSinks("BeamApp: onActivityCreate: not initialized, and activity does not support resuming: " + activityHost);
                openHomeActivity(activityHost.getContext());
                activityHost.finishImmediately();
            }
        }
    }

    public void openHomeActivity(Context context) {
        UiCommons.openHomeActivity(context);
    }

    @Override
    public void onActivityStart(ActivityHost activityHost) {
        Log.logToSinks("BeamApp: onActivityStart: activity=", activityHost.getClass().getName(),
                ", qsi=", oblafenService);
        // Nothing is connected once the wrapper's init is complete; popups are skipped unless they
        // are the sign-in screen.
        final boolean isServiceAvailable = oblafenService != null && oblafenService.isInitComplete();
        final boolean isSignInActivity = activityHost instanceof SignInServiceActivity;

        if (!isServiceAvailable) {
            if (activityHost.canInitService()
                && (isSignInActivity || !activityHost.isPopupActivity())) {
                // True only for the sign-in screen, where connectToService() marks connecting
                // without adding the listener.
                boolean ignoreDelay = isSignInActivity;
                if (activityHost instanceof HomeActivityPager) {
                    final HomeActivityPager homeScreen = (HomeActivityPager) activityHost;
                    final boolean isDelayedInit = homeScreen.isSignInRequired();
                    Log.logToSinks("BeamApp: onActivityStart: this is home activity: isDelayedInit=", isDelayedInit);
                    if (!isDelayedInit) {
                        final boolean isConnectingNow = connectToService(ignoreDelay);
                        Log.logToSinks("BeamApp: onActivityStart: this is home activity: isConnectingNow=", isConnectingNow);
                        final boolean shouldDoSilentAutoProv = getOblafenConfig() != null && getOblafenConfig().silentAutoProvisioning;
                        // A false return means a connection was already requested (or ignoreDelay
                        // was set); without silent provisioning the home screen then opens the
                        // sign-in screen.
                        if (!isConnectingNow && !shouldDoSilentAutoProv) {
                            SignInServiceActivity.start(homeScreen, false, false);
                        }
                    }
                } else if (isSignInActivity) {
                    final boolean isInitDelayed = ((SignInServiceActivity) activityHost).isInitDelayed();
                    if (!isInitDelayed) {
                        connectToService(ignoreDelay);
                    }
                } else if (!isSignInActivity) {
                    connectToService(ignoreDelay /* always false */);
                }
            }
        }

        ActivityTracker.setFloatingChatVisibility(false, null, null);
    }

    /**
     * Overwrites any type already held; only one type is tracked.
     */
    public synchronized void startUserActivity(int activityType) {
        Log.logToSinks("BeamApp: startUserActivity: activity=", activityType);
        this.userActivity = activityType;
    }

    /**
     * Resets to 0 whatever type is passed: start(2) then stop(5) still leaves 0.
     */
    public synchronized void stopUserActivity(int activityType) {
        Log.logToSinks("BeamApp: stopUserActivity: activity=", activityType);
        this.userActivity = 0;
        ActivityTracker.releaseLockIfNoActivity(ActivityTracker.getCurrentActivity());
    }

    public synchronized boolean isUserActivity(int activityType) {
        return this.userActivity == activityType;
    }


    @Override
    public String getFtFolderPath() {
        // A string resource "Beam" gives "/sdcard/Beam/", and getSentFolder() then gives
        // "/sdcard/Beam/sent/".
        return "/sdcard/" + getString(R.string.ft_folder) + "/";
    }

    public String getSentFolder() {
        return getFtFolderPath() + "sent/";
    }


    /**
     * One lazily loaded Typeface per font; typefaceCurrent caches Font2.
     */
    private Typeface typefaceCurrent;
    private Typeface typefaceNum1;
    private Typeface typefaceNum3;
    private Typeface typefaceNum4;
    private Typeface typefaceNum5;

    @Override
    public void onTerminate() {
        Log.logToSinks("BeamApp: onTerminate:");
        // Android calls onTerminate() only in emulated process environments, never on production
        // devices.
        super.onTerminate();
        myProfile = null;
    }

    /**
     * Loads each font on first use and reuses it; a null or unknown setting shares the Font1 cache
     * with FONT_NUM1.
     */
    public Typeface getCurrentTypeface() {
        String settingFont = SettingsCustomiseJoynAppActivity.getFontName(this);
        if ("FONT_NUM2".equals(settingFont)) {
            if (typefaceCurrent == null) {
                typefaceCurrent = Typeface.createFromAsset(getAssets(), "fonts/Font2.ttf");
            }
            return typefaceCurrent;
        } else if ("FONT_NUM3".equals(settingFont)) {
            if (typefaceNum3 == null) {
                typefaceNum3 = Typeface.createFromAsset(getAssets(), "fonts/Font3.ttf");
            }
            return typefaceNum3;
        } else if ("FONT_NUM1".equals(settingFont)) {
            if (typefaceNum1 == null) {
                typefaceNum1 = Typeface.createFromAsset(getAssets(), "fonts/Font1.ttf");
            }
            return typefaceNum1;
        } else if ("FONT_NUM4".equals(settingFont)) {

            if (typefaceNum4 == null) {
                typefaceNum4 = Typeface.createFromAsset(getAssets(), "fonts/Font4.ttf");
            }
            return typefaceNum4;

        } else if ("FONT_NUM5".equals(settingFont)) {

            if (typefaceNum5 == null) {
                typefaceNum5 = Typeface.createFromAsset(getAssets(), "fonts/Font5.ttf");
            }
            return typefaceNum5;

        } else {
            if (typefaceNum1 == null) {
                typefaceNum1 = Typeface.createFromAsset(getAssets(), "fonts/Font1.ttf");
            }
            return typefaceNum1;
        }
    }

    /**
     * Final and created with the application object; getBuddyCache() returns it.
     */
    private final ContactListCache taskIdHolder = new ContactListCache();

    public ContactListCache getTaskIdHolder() {
        return taskIdHolder;
    }

    public void exitAndKill(Activity activity) {
        activity.moveTaskToBack(true);
        // Ends the virtual machine right after moving the task back, without disconnecting from
        // the service.
        System.exit(0);
    }


    @Override
    public void onProvisioningComplete() {
        Log.log("BeamApp: onProvisioningComplete");
    }

    @Override
    public void onProvisioningRequestCanceled(ProvisioningDevice provisioningDevice) {}

    @Override
    public void onDeviceFound() {}

    @Override
    public void onOmaReconfiguredComplete(int pResult) {}

    @Override
    public void onProvisioningRequestReceived(ProvisioningDevice pProvisioningDevice) {}

    @Override
    public void onProvisioningFailed(int pFailedReason) {}


    /**
     * Set only on the silent auto-provisioning path; while null, checkSMSProvisioningStep() does
     * nothing.
     */
    private ProvisioningManager provisioningManager;

    @Override
    public void onSMSProvisioningStepChanged(int provisioningStep) {
        Log.log("BeamApp: onSMSProvisioningStepChanged: provisioningStep=", provisioningStep);
        // Re-checks on every step change, so reaching step 2, 4 or 5 while unprovisioned reopens
        // the sign-in screen.
        checkSMSProvisioningStep();
    }

    public boolean isInitDelayed() {
        // Set by setInitDelayed(); nothing inside this class reads it.
        return isDelayedInit;
    }

    public void setInitDelayed(boolean isDelayedInit) {
        this.isDelayedInit = isDelayedInit;
    }

    /**
     * Finishes this activity and those below it with the same affinity, then runs exitApp();
     * killService(false) leaves the process alive when shutdown() later runs.
     */
    public void exitAffinityAndKill(Activity activity) {
        activity.finishAffinity();
        try {
            Log.logToSinks("AlertActivity: exitAndKillService");
            exitApp(activity);

            BeamApp app = BeamApp.getInstance();
            if (app != null) {
                app.killService(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onForceUpgrade(final String title, final String message) {
        Log.log("BeamApp: onForceUpgrade: title=", title,
                " message=", message);
        Activity currentActivity = ActivityTracker.getCurrentActivity();
        // The current activity may be null here and is passed on as is.
        final DialogMessageCallback dial =
                new DialogMessageCallback(this, currentActivity);
        final UpgradeDialogRunner runnable =
                new UpgradeDialogRunner(this, dial, title, message);
        // Posted to ActivityTracker's handler rather than this class's handler.
        ActivityTracker.getHandler().post(runnable);
    }

    public static void openPlayStore(final Context context) {
        final String appPackageName = context.getPackageName();

        try {
            // The store scheme is tried first; ActivityNotFoundException means no store app
            // handles it, and the web page is opened instead. NEW_TASK is needed because context
            // may not be an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id="
                    + appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id="
                    + appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * Kills every running service process whose name matches exactly. getRunningServices returns
     * at most 500 entries and, on recent Android versions, only this app's own services;
     * killProcess takes effect only on processes with the same uid.
     */
    void killProcessByName(final String processName) {
        final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> runningServiceInfoList = manager.getRunningServices(500);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfoList) {
            Log.logToSinks("Running service: pid=", runningServiceInfo.pid,
                    ", name=", runningServiceInfo.process);
            if (runningServiceInfo.process.equals(processName)) {
                android.os.Process.killProcess(runningServiceInfo.pid);
            }
        }
    }

}
