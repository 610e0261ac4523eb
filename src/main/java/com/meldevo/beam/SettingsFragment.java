/*
 * Preference fragment that inflates the XML resource named in its arguments and attaches listeners
 * to each known key that the layout contains. It then prunes entries that are ruled out by the
 * stack config, login state, resource flags or BeamApp hide flags. Clicks mostly forward the
 * clicked key to ChatSettingsHelper to open a sub-screen. Value changes forward the new value to
 * that same helper. setDependencies supplies the activity, helper and service binder that setup,
 * handlers and refresh read, so it should run before onCreate. The fragment listens for Oblafen
 * client events between onStart and onStop, refreshes its checkboxes on resume and on registration
 * changes, and pairs a progress dialog with VoIP bearer changes.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.oblafen.service.settings.OblafenSettingsBinder;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import oblafen.OblafenClientListener;
import oblafen.config.StackConfig;

/**
 * Settings screen showing the preferences of a layout resource.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, RegistrationListener, OblafenClientListener {

    /**
     * Settings service binder; while it is null, refreshUISettings leaves the service toggle and
     * the status icon checkbox untouched.
     */
    private OblafenSettingsBinder serviceClient;
    /**
     * Each preference field stays null when the inflated layout lacks its key, and initPreferences
     * attaches listeners only to non-null ones.
     */
    private Preference fileTransferPref;
    private Preference videoCallPref;
    private Preference videoPerformancePref;
    private Preference callSetPref;
    private Preference customiseJoynPref;
    private Preference aboutPref;
    private Preference notificationsPref;
    private Preference chatPref;
    private Preference contactsPref;
    private Preference myProfilePref;
    private Preference aboutNewPref;
    private CheckBoxPreference joynServicePref;
    private CheckBoxPreference contactAvailabilityPref;

    private CheckBoxPreference showAllContactPref;

    private Preference feedbackPref;

    private Preference helpPref;

    private ListPreference voipCallPref;

    private CheckBoxPreference enrichedCallPref;

    private CheckBoxPreference statusIconPref;

    private Preference whiteListPref;

    private CheckBoxPreference wifiCallOutgoingPref;

    private ListPreference privateCallPref;

    /**
     * Both come from the arguments bundle in onCreate; layoutResource selects the XML that is
     * inflated.
     */
    private int layoutResource;
    private boolean isRootLayout;

    String tag = SettingsFragment.class.getSimpleName();

    //Progress Dialog
    ProgressDialog progressDialog;
    /**
     * Wall-clock milliseconds when ShowProgressTask last made the dialog visible; it is 0 before
     * that, which gives the first scheduleRefresh a zero delay.
     */
    long lastProgressTime;

    /**
     * Receives every click and change action; it is set only through setDependencies.
     */
    ChatSettingsHelper actionHandler;
    BeamSettingsActivity settingsActivity;

    /**
     * Last raw RCS_SERVICE_ENABLED string read from the service, handed to showRcsToggleWarning on
     * a click of the service checkbox; null until the first read.
     */
    private String rcsServiceEnabled = null;

    /**
     * The framework recreates fragments through this no-argument constructor, so state must travel
     * in the arguments bundle set by newInstance.
     */
    public SettingsFragment() {
    }

    /**
     * The bundle should carry FRAGMENT_LAYOUT_RESOURCE and IS_SETTING_ROOT_LAYOUT, which onCreate
     * reads; a missing key reads as 0 or false.
     */
    public static SettingsFragment newInstance(Bundle arguments) {
        SettingsFragment f = new SettingsFragment();
        f.setArguments(arguments);
        return f;
    }

    public void setDependencies(BeamSettingsActivity activity, ChatSettingsHelper chatSettingsHelper,
            OblafenSettingsBinder serviceClient) {
        this.settingsActivity = activity;
        this.actionHandler = chatSettingsHelper;
        this.serviceClient = serviceClient;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        isRootLayout = bundle.getBoolean("IS_SETTING_ROOT_LAYOUT");
        layoutResource =
                bundle.getInt("FRAGMENT_LAYOUT_RESOURCE");

        // Inflation must come before initPreferences, because its findPreference lookups only see
        // keys added here.
        addPreferencesFromResource(layoutResource);
        initPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on each resume brings back values that changed on sub-screens or in the
        // service while the fragment was hidden.
        refreshSettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so Oblafen callbacks arrive only while the fragment is
        // started.
        OblafenController.getInstance().getListener().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        OblafenController.getInstance().getListener().unregister(this);
    }

    @Override
    public void onRegistrationChanged() {
        // A registration change can alter the service state, so the checkboxes are re-read.
        refreshUISettings();
    }

    /**
     * Pulls current values into the checkboxes: contact availability from PortalSettings, the
     * service toggle from the binder's settings map, and the status icon from stored user
     * preferences.
     */
    public void refreshUISettings() {
        // Contact availability is updated even without a service binder, from
        // SHOW_USER_NA_NOTIFICATION_IN_CHAT.
        if (PortalSettings.getInstance() != null && contactAvailabilityPref != null) {
            boolean isEnabled = PortalSettings.getInstance().getBoolean("SHOW_USER_NA_NOTIFICATION_IN_CHAT");
            contactAvailabilityPref.setChecked(isEnabled);
        }

        if (serviceClient != null) {
            if (joynServicePref != null) {
                try {
                    // The value is held as a string, and only the exact text "true" checks the
                    // box, so "TRUE" or "1" leave it unchecked.
                    rcsServiceEnabled = (String) serviceClient.getAllSettings().get("RCS_SERVICE_ENABLED");
                    boolean isEnabled = rcsServiceEnabled.equals("true");
                    joynServicePref.setChecked(isEnabled);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Reads false when USER_PREF_SHOW_STATUS_ICON was never stored.
            boolean statusIconVisible = PreferencesController.getBooleanPreference(getActivity(),
                    "USER_PREF_SHOW_STATUS_ICON", false);
            // Skipped when the layout shown has no status icon preference.
            if (statusIconPref != null)
                statusIconPref.setChecked(statusIconVisible);
        }
        Log.log(tag, ": refreshUISettings: initRcsValue=",rcsServiceEnabled);
    }

    /**
     * Initializing Preferences and listeners..
     */
    private void initPreferences() {
        // Without a stack config, nothing is wired: no listeners, no pruning and no action bar
        // setup, so the inflated layout is left as it is.
        StackConfig config = BeamApp.getOblafenConfig();
        if(config == null)
            return;

        // Read once here; when it is false, the call set, VoIP call, private Wi-Fi call, call
        // forwarding and video call entries are removed below.
        boolean isVoipCallVisible = UiCommons.isVoipCallVisible();

        // Every removal targets this screen, so only direct children of pref_key_root can be
        // pruned; a key nested inside a category would stay.
        PreferenceScreen root = (PreferenceScreen) findPreference("pref_key_root");
        // These casts assume the XML declares the keys as checkbox or list preferences; any other
        // type throws ClassCastException here.
        joynServicePref = (CheckBoxPreference) findPreference("SETTING_JOYN_SERVICE_KEY");
        if (joynServicePref != null)
            joynServicePref.setOnPreferenceClickListener(this);

        enrichedCallPref = (CheckBoxPreference) findPreference("SETTING_NATIVE_DIALER_ENRICHED_CALL_KEY");
        if (enrichedCallPref != null)
            enrichedCallPref.setOnPreferenceChangeListener(this);

        contactAvailabilityPref = (CheckBoxPreference) findPreference("SETTING_CONTACT_AVAILABILITY_KEY");
        if (contactAvailabilityPref != null)
            contactAvailabilityPref.setOnPreferenceClickListener(this);

        customiseJoynPref = findPreference("SETTING_CUSTOMISE_JOYN_KEY");
        if (customiseJoynPref != null)
            customiseJoynPref.setOnPreferenceClickListener(this);

        fileTransferPref = findPreference("SETTING_CHAT_FILE_TRANSFER_KEY");
        if (fileTransferPref != null)
            fileTransferPref.setOnPreferenceClickListener(this);

        callSetPref = findPreference("SETTING_CALL_SET_KEY");
        if (callSetPref != null) {
            callSetPref.setOnPreferenceClickListener(this);
            
            if(!isVoipCallVisible)
                root.removePreference(callSetPref);
        }
        
        helpPref = findPreference("TITLE_PREFERENCE_HELP_KEY");
        if (helpPref != null)
            helpPref.setOnPreferenceClickListener(this);

        voipCallPref = (ListPreference) findPreference("SETTING_VOIP_CALL");
        if (voipCallPref != null) {
            voipCallPref.setOnPreferenceChangeListener(this);
            // The VoIP list gets a separate click listener that prepares its dialog for offline
            // use, while its value changes still arrive in onPreferenceChange.
            voipCallPref.setOnPreferenceClickListener(new VoipPreferenceClickListener(this));
            
            if(!isVoipCallVisible)
                root.removePreference(voipCallPref);
            else
                voipCallPref.setDefaultValue(ChatSettingsHelper.getDefaultVoipSetting());
        }

        Preference debugPref = findPreference("SETTING_DEBUG_KEY");
        if (debugPref != null)
            debugPref.setOnPreferenceClickListener(this);

        videoPerformancePref = findPreference("SETTING_VIDEO_PERFORMANCE_KEY");
        if (videoPerformancePref != null)
            videoPerformancePref.setOnPreferenceClickListener(this);

        whiteListPref = findPreference("SETTING_WIFI_WHITE_LIST_KEY");
        if (whiteListPref != null)
            whiteListPref.setOnPreferenceClickListener(this);

        // Same key as privateCallPref, which is looked up later; this reference only adds the
        // change listener and the VoIP-visibility removal.
        Preference wifiPrivatePref = findPreference("SETTING_WIFI_PRIVATE_CALL");
        if (wifiPrivatePref != null) {
            wifiPrivatePref.setOnPreferenceChangeListener(this);
            
            if(!isVoipCallVisible)
                root.removePreference(wifiPrivatePref);
        }

        Preference mCallSetCallForwardingPref = findPreference("SETTING_CALL_SET_CALL_FORWARDING_KEY");
        if (mCallSetCallForwardingPref != null){
            mCallSetCallForwardingPref.setOnPreferenceClickListener(this);

            if(!isVoipCallVisible)
                root.removePreference(mCallSetCallForwardingPref);
        }
        
        Preference blockedListPref = findPreference("SETTING_BLOCKED_LIST_KEY");
        if (blockedListPref != null)
            blockedListPref.setOnPreferenceClickListener(this);

        statusIconPref = (CheckBoxPreference) findPreference("SETTING_SHOW_STATUS_ICON_KEY");
        if (statusIconPref != null)
            statusIconPref.setOnPreferenceClickListener(this);

        aboutPref = findPreference("SETTING_ABOUT_KEY");
        if (aboutPref != null) {
            aboutPref.setOnPreferenceClickListener(this);
            aboutPref.setOnPreferenceChangeListener(this);
        }

        notificationsPref = findPreference("SETTING_NOTIFICATIONS_KEY");
        if (notificationsPref != null)
            notificationsPref.setOnPreferenceClickListener(this);

        chatPref = findPreference("SETTING_CHAT_KEY");
        if (chatPref != null)
            chatPref.setOnPreferenceClickListener(this);


        contactsPref = findPreference("SETTING_CONTACTS_KEY");
        if (contactsPref != null)
            contactsPref.setOnPreferenceClickListener(this);

        myProfilePref = findPreference("SETTING_MY_PROFILE_KEY");
        if (myProfilePref != null)
            myProfilePref.setOnPreferenceClickListener(this);

        aboutNewPref = findPreference("SETTING_ABOUT_NEW_KEY");
        if (aboutNewPref != null)
            aboutNewPref.setOnPreferenceClickListener(this);

        showAllContactPref = (CheckBoxPreference) findPreference("SETTING_SHOW_ALL_CONTACT_KEY");
        if (showAllContactPref != null){
            showAllContactPref.setOnPreferenceClickListener(this);
            // Removed only for a logged-in user whose app flag hides it; a logged-out user keeps
            // this entry, unlike the entries checked further down.
            if(BeamApp.isLoggedIn() && BeamApp.getInstance().hideShowAllContacts)
                root.removePreference(showAllContactPref);
        }
        
        videoCallPref = findPreference("SETTING_CALL_VIDEO_KEY");
        if (videoCallPref != null){
            videoCallPref.setOnPreferenceClickListener(this);
            
            if(!isVoipCallVisible)
                root.removePreference(videoCallPref);
        }

        feedbackPref = findPreference("SETTING_FEEDBACK");
        if (feedbackPref != null)
            feedbackPref.setOnPreferenceClickListener(this);
        ListPreference preference = (ListPreference) findPreference("SETTING_VOIP_CALL");
        Preference probesPref = findPreference("SETTING_PROBES");
        if (probesPref != null)
            probesPref.setOnPreferenceClickListener(this);

        Preference probesModePref = findPreference("SETTING_PROBES_MODE");
        if (probesModePref != null)
            probesModePref.setOnPreferenceClickListener(this);

        // Either condition is enough to drop feedback: the config disables it, or the
        // hide_feedback boolean resource is true.
        boolean hideFeedback = getActivity().getApplicationContext().getResources().getBoolean(R.bool.hide_feedback);
        if ((config != null && !config.feedbackEnabled) || hideFeedback) {
            if (feedbackPref != null && root != null)
                root.removePreference(feedbackPref);
        }

        // Past the early return the config is never null, so both probe entries depend only on
        // probesEnabled.
        if (config != null && !config.probesEnabled) {
            if (probesPref != null && root != null)
                root.removePreference(probesPref);
        }

        if (config != null && !config.probesEnabled) {
            if (probesModePref != null && root != null)
                root.removePreference(probesModePref);
        }
        boolean wifiCallingEnabled = PreferencesController.isWifiCallingEnabled(getActivity());
        wifiCallOutgoingPref = (CheckBoxPreference) findPreference("SETTING_WIFI_CALL_OUTGOING_KEY");
        if (wifiCallOutgoingPref != null) {
            wifiCallOutgoingPref.setOnPreferenceChangeListener(this);
            wifiCallOutgoingPref.setOnPreferenceClickListener(this);
            // The summary is a format string filled with the full HD call and HD video call names.
            // The checkbox shows the stored Wi-Fi calling state.
            wifiCallOutgoingPref.setSummary(String.format(getString(R.string.settings_call_video_wifi_call_outgoing_desc), 
                    getString(R.string.hd_call_term_full_name), getString(R.string.hd_video_call_term_full_name)));
            wifiCallOutgoingPref.setChecked(wifiCallingEnabled);
        }

        privateCallPref = (ListPreference) findPreference("SETTING_WIFI_PRIVATE_CALL");
        String bearerVoiceVideo = PreferencesController.getPreference(getActivity(),
                "USER_PREF_VOICE_VIDEO_BEARER", null);
        // The video call entry is removed when no voice/video bearer is stored and HD voice or
        // video calling is off. For example, HD voice on, video off and no bearer gives removal;
        // any stored bearer keeps the entry at this step.
        if ((config != null && (UiCommons.isHdVoiceCallEnabled()== false && bearerVoiceVideo == null))
                || (UiCommons.isVideoCallEnabled() == false && bearerVoiceVideo == null)) {
            if (videoCallPref != null && root != null) {
                root.removePreference(videoCallPref);
            }
        }

        // With ABL off, the outgoing Wi-Fi call and white list entries are removed.
        boolean ablEnabled = BeamApp.isAblEnabled();
        if (!ablEnabled && wifiCallOutgoingPref != null && root != null) {
            root.removePreference(wifiCallOutgoingPref);
        }

        // Looked up again by the same key as above.
        whiteListPref = findPreference("SETTING_WIFI_WHITE_LIST_KEY");

        if (!ablEnabled) {
            if (whiteListPref != null && root != null) {
                root.removePreference(whiteListPref);
            }
        }
        
        // The private-call entry stays when either ABL or the config allows it, and the saved user
        // choice is then applied when the layout has the private-call preference.
        if ((!ablEnabled) && (config == null || !config.privateCallEnabled)) {
            if (root != null && privateCallPref != null) {
                root.removePreference(privateCallPref);
            }
        }else{
            // A stored USER_PREF_PRIVATE_CALL value replaces the list's selection; when none is
            // stored, the selection is left as it is.
            String privateSetting = PreferencesController.getPreference(getActivity(),"USER_PREF_PRIVATE_CALL", null);
            if(privateSetting!=null && privateCallPref != null)
                privateCallPref.setValue(privateSetting);
            
        }

        // Video performance stays only when VoIP calls are visible and both debugMode and
        // videoPerformanceEnabled are set.
        if (config == null || (!isVoipCallVisible || !config.debugMode || !config.videoPerformanceEnabled)) {
            if (videoPerformancePref != null && root != null) {
                root.removePreference(videoPerformancePref);
            }
        }

        // Call set needs both callSettingsSupported and callSettingsEnabled.
        if (config == null || (!config.callSettingsSupported || !config.callSettingsEnabled)) {
            if (callSetPref != null && root != null) {
                root.removePreference(callSetPref);
            }
        }

        Preference pref = findPreference("SETTING_CONTACT_AVAILABILITY_KEY");

        if(config != null){

            // Since config is non-null here, the debug entry is always dropped from the root, and
            // the log records what removePreference returned.
            pref = findPreference("SETTING_DEBUG_KEY");
            boolean debug = config.debugMode;

            Log.log(new Object[]{"BeamSettingsActivity onCreate SETTING_DEBUG_KEY has been removed = " + root.removePreference(pref)});
        }

        if (root != null) {
            // Changes the layout used to draw the root screen's own row, not its children.
            root.setLayoutResource(R.layout.preference_category);
        }

        // VoIP call and call forwarding are removed from the root regardless of config, so the
        // listeners attached earlier get no clicks from this screen.
        if (findPreference("SETTING_VOIP_CALL") != null && root != null) {
            root.removePreference(findPreference("SETTING_VOIP_CALL"));
        }

        if (findPreference(
                "SETTING_CALL_SET_CALL_FORWARDING_KEY") != null
                && root != null) {

            root.removePreference(findPreference("SETTING_CALL_SET_CALL_FORWARDING_KEY"));
        }

        // From here on, each entry is also removed when no user is logged in or its matching
        // BeamApp hide flag is set. These checks add to the config-based ones above.
        if (joynServicePref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideJoynService) {
                if (root != null) {
                    root.removePreference(joynServicePref);
                }
            }
        }

        if (customiseJoynPref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideCustomiseJoyn) {
                if (root != null) {
                    root.removePreference(customiseJoynPref);
                }
            }
        }

        if (fileTransferPref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideFileTransfer) {
                if (root != null) {
                    root.removePreference(fileTransferPref);
                }
            }
        }

        if (privateCallPref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hidePrivateCall) {
                if (root != null) {
                    root.removePreference(privateCallPref);
                }
            }
        }


        if (videoCallPref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideVideoCall) {
                if (root != null) {
                    root.removePreference(videoCallPref);
                }
            }
        }

        if (videoPerformancePref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideVideoPerformance) {
                if (root != null) {
                    root.removePreference(videoPerformancePref);
                }
            }
        }

        if (callSetPref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideCallSet) {
                if (root != null) {
                    root.removePreference(callSetPref);
                }
            }
        }


        if (whiteListPref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideWhiteList) {
                if (root != null) {
                    root.removePreference(whiteListPref);
                }
            }
        }

        if (feedbackPref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideFeedback) {
                if (root != null) {
                    root.removePreference(feedbackPref);
                }
            }
        }

        if (aboutPref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideAbout) {
                if (root != null) {
                    root.removePreference(aboutPref);
                }
            }
        }


        if (statusIconPref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideStatusIcon) {
                if (root != null) {
                    root.removePreference(statusIconPref);
                }
            }
        }

        
        if (callSetPref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideCallSet) {
                if (root != null) {
                    root.removePreference(callSetPref);
                }
            }
        }


        if (wifiCallOutgoingPref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideWifiCallOutgoing) {
                if (root != null) {
                    root.removePreference(wifiCallOutgoingPref);
                }
            }
        }


        if (contactAvailabilityPref != null) {
            if (BeamApp.isLoggedIn() == false
                    || BeamApp.getInstance().hideContactAvailability) {
                if (root != null) {
                    root.removePreference(contactAvailabilityPref);
                }
            }
        }


        // Styles the host activity's action bar and window background; any exception, including
        // one caused by settingsActivity not being set, is printed and skipped.
        try{
            if (settingsActivity.getActionBar() != null) {
                settingsActivity.getActionBar().setTitle(getString(R.string.settings_screen_title));
                settingsActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
                settingsActivity.getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_skin_color_2));
                settingsActivity.getActionBar().setIcon(null);
                settingsActivity.getActionBar().setDisplayUseLogoEnabled(false);
                settingsActivity.getWindow().setBackgroundDrawableResource(R.color.settings_background);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shared refresh path used by onResume and initialize.
     */
    private void refreshSettings() {
        refreshUISettings();
    }

    /**
     * Called once the settings service is connected: shows the values it holds.
     */
    public void initialize() {
        refreshSettings();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            Log.log("BeamSettingsActivity: onPreferenceClick: preference.getKey=", preference.getKey());
            // Two keys, customise and white list, are compared ignoring case; all the others must
            // match exactly.
            if (preference.getKey().equals("SETTING_CALL_SET_CALL_FORWARDING_KEY")) {
                actionHandler.openSettingsScreen("SETTING_CALL_SET_CALL_FORWARDING_KEY");
            } else if(preference.getKey().equals("SETTING_SHOW_ALL_CONTACT_KEY")) {
                // The checkbox has already toggled when the listener runs, so isChecked gives the
                // new state stored under USER_PREF_SHOW_CALL_CONTACTS.
                PreferencesController.setPreference(getActivity(),
                        "USER_PREF_SHOW_CALL_CONTACTS", showAllContactPref.isChecked());
            } else if (preference.getKey().equals("SETTING_ABOUT_KEY")) {
                actionHandler.openSettingsScreen("SETTING_ABOUT_KEY");
            } else if (preference.getKey().equals("SETTING_SHOW_STATUS_ICON_KEY")) {
                actionHandler.setStatusIconVisible(statusIconPref.isChecked());
            } else if (preference.getKey().equals("SETTING_JOYN_SERVICE_KEY")) {
                // Hands over both checkboxes and the raw service value, so the helper works with
                // the current state.
                actionHandler.showRcsToggleWarning(preference,contactAvailabilityPref,joynServicePref,rcsServiceEnabled);
            } else if (preference.getKey().equals("SETTING_CONTACT_AVAILABILITY_KEY")) {
                actionHandler.setShowUserNaNotification((CheckBoxPreference)findPreference("SETTING_CONTACT_AVAILABILITY_KEY"));
            } else if (preference.getKey().equalsIgnoreCase(
                    "SETTING_CUSTOMISE_JOYN_KEY")) {
                 actionHandler.openSettingsScreen("SETTING_CUSTOMISE_JOYN_KEY");
            }
            else if (preference.getKey().equals("SETTING_CHAT_FILE_TRANSFER_KEY")) {
                actionHandler.openSettingsScreen("SETTING_CHAT_FILE_TRANSFER_KEY");
            } else if (preference.getKey().equals("SETTING_CALL_VIDEO_KEY")) {
                actionHandler.openSettingsScreen("SETTING_CALL_VIDEO_KEY");
            } else if (preference.getKey().equals("SETTING_VIDEO_PERFORMANCE_KEY")) {
                actionHandler.openSettingsScreen("SETTING_VIDEO_PERFORMANCE_KEY");
            } else if (preference.getKey().equals("SETTING_DEBUG_KEY")) {
                actionHandler.openSettingsScreen("SETTING_DEBUG_KEY");
            }  else if (preference.getKey().equals("SETTING_CALL_SET_KEY")) {
                actionHandler.openSettingsScreen("SETTING_CALL_SET_KEY");
            } else if (preference.getKey().equals("SETTING_FEEDBACK")) {
                actionHandler.openSettingsScreen("SETTING_FEEDBACK");
            } else if (preference.getKey().equalsIgnoreCase(
                    "SETTING_WIFI_WHITE_LIST_KEY")) {
                 actionHandler.openSettingsScreen("SETTING_WIFI_WHITE_LIST_KEY");
            } else if (preference.getKey().equals("SETTING_PROBES")) {
                actionHandler.openSettingsScreen("SETTING_PROBES");
            }else if (preference.getKey().equals("SETTING_PROBES_MODE")) {
                actionHandler.openSettingsScreen("SETTING_PROBES_MODE");
            } else if (preference.getKey().equals("SETTING_NOTIFICATIONS_KEY")) {
                actionHandler.openSettingsScreen("SETTING_NOTIFICATIONS_KEY");
            }else if (preference.getKey().equals("SETTING_CHAT_KEY")) {
                actionHandler.openSettingsScreen("SETTING_CHAT_KEY");
            }else if (preference.getKey().equals("SETTING_CONTACTS_KEY")) {
                actionHandler.openSettingsScreen("SETTING_CONTACTS_KEY");
            }else if (preference.getKey().equals("SETTING_MY_PROFILE_KEY")) {
                actionHandler.openSettingsScreen("SETTING_MY_PROFILE_KEY");
            }else if (preference.getKey().equals("SETTING_ABOUT_NEW_KEY")) {
                actionHandler.openSettingsScreen("SETTING_ABOUT_NEW_KEY");
            } else if(preference.getKey().equals("SETTING_BLOCKED_LIST_KEY")){
                BlockedListActivity.start(getActivity());
            }  else if(preference.getKey().equals("TITLE_PREFERENCE_HELP_KEY")){
                actionHandler.openSettingsScreen("TITLE_PREFERENCE_HELP_KEY");
            }
           
        } catch (Exception e) {
            // An exception from any handler is printed and swallowed, so a failing action leaves
            // the screen as it is.
            e.printStackTrace();
        }
        // false reports the click as not consumed, so the preference's own click handling
        // continues.
        return false;
    }

    /**
     * Any active network counts, whatever its state: the result only says whether
     * getActiveNetworkInfo returned an object. getActivity() must be non-null, so the fragment has
     * to be attached.
     */
    final boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            String key = preference.getKey();

            Log.logToSinks(new Object[]{"BeamSettingsActivity: onPreferenceChange:", key, ",=",
                    newValue});
            if (key.equals("SETTING_WIFI_CALL_OUTGOING_KEY")) {
                actionHandler.setRcsServiceEnabled(((Boolean)newValue).booleanValue());
            } else if (key.equals("SETTING_WIFI_PRIVATE_CALL")) {
                actionHandler.setPrivateCallSetting((String)newValue);
            } else if (key.equals("SETTING_VOIP_CALL")) {
                // The dialog opens before the bearer change is sent; onOmaReconfiguredComplete
                // later schedules ProgressDismissTask through scheduleRefresh.
                showProgressDialog(R.string.settings_voip_call_title);
                actionHandler.setVoiceVideoBearer((String)newValue);
            } else if(key.equals("SETTING_NATIVE_DIALER_ENRICHED_CALL_KEY")) {
                actionHandler.setNativeDialerEnrichedCall((Boolean)newValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    protected void showProgressDialog(int resTitle) {
        
        // Posted to the UI thread, so this can be called from any thread while the fragment is
        // attached.
        getActivity().runOnUiThread(new ShowProgressTask(this, resTitle));
    }

    protected void scheduleRefresh() {
        // keep the progress dialog visible for at least 500 ms
        long delay;
        // Example: dialog shown at t=1000 and call at t=1200; 1500 > 1200, so delay = 500 − (1200
        // − 1000) = 300 ms. A call at t=1600 gives 0.
        if (lastProgressTime + 500 <= System.currentTimeMillis()) {
            delay = 0;
        } else {
            delay = 500 - (System.currentTimeMillis() - lastProgressTime);
        }
        // Runs on the shared scheduler timer's thread, not the UI thread.
        TaskScheduler.getTimer().schedule(new ProgressDismissTask(this), delay);
    }

    /**
     * Left empty: this screen does not react to force-upgrade or registration-info events.
     */
    @Override
    public void onForceUpgrade(String url, String message) {
    }

    @Override
    public void onRegInfoEvent(int status, String data) {
    }

    @Override
    public void onOmaReconfiguredComplete(int status) {
        // Any status, success or not, leads to the scheduled ProgressDismissTask.
        Log.log(tag, " onOmaReconfiguredComplete: status=", status);
        scheduleRefresh();
    }

}
