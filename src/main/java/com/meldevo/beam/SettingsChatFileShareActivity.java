/*
 * Shows the chat and file-share settings screen and hands each checkbox or list change to a
 * ChatSettingsHelper, which does the actual write. onCreate loads the preference XML and registers
 * this activity as click and change listener on each preference it finds. It also hides rows based
 * on app flags and the stack configuration, and builds the auto-accept size list from a warning
 * size read from the Oblafen client config. onResume re-reads some checkbox states from portal
 * settings. The static helpers read and write a private SharedPreferences file named after the
 * activity, which onCreate seeds with the auto-accept size kept by PreferencesController.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.MenuItem;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenPreferenceActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

import oblafen.config.StackConfig;
import oblafen.config.UserPreferencesHandler;

public class SettingsChatFileShareActivity extends OblafenPreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * These keys let findPreference locate rows from preferences_chat_file_share and let the
     * listeners tell preferences apart by key; some also key entries in the private
     * SharedPreferences files.
     */
    public static String titlePreferenceKey = "TITLE_PREFERENCE_CHAT_FILE_SHARE_KEY";
    public static String titleMessagesPreferenceKey = "TITLE_PREFERENCE_CHAT_FILE_SHARE_MESSAGES_KEY";
    public static String readMessagesAloudKey = "SETTING_READ_MESSAGES_ALOUD_KEY";
    public static String sendReadMessagesKey = "SETTING_SEND_READ_MESSAGES_KEY";
    public static String imagePreviewKey = "SETTING_IMAGE_PREVIEW_KEY";
    public static String blockedListKey = "BEAM_IM_BLOCKED_LIST";
    public static String backupAndSendChatKey = "BEAM_IM_BACKUP_AND_SEND_CHAT";
    public static String floatingWindowKey = "SETTING_CHAT_FLOATING_WINDOW_KEY";
    public static String audioRecorderKey = "SETTING_CHAT_FILE_SHARE_AUDIO_RECORDER_KEY";
    public static String videoRecorderKey = "SETTING_CHAT_FILE_SHARE_VIDEO_RECORDER_KEY";
    public static String videoViewerKey = "SETTING_CHAT_FILE_SHARE_VIDEO_VIEWER_KEY";
    public static String imageViewerKey = "SETTING_CHAT_FILE_SHARE_IMAGE_VIEWER_KEY";
    public static String userAutoAcceptKey = "SETTING_CHAT_FILE_SHARE_USER_AUTO_ACCEPT_KEY";
    public static String userAutoAcceptSizeKey = "SETTING_CHAT_FILE_SHARE_USER_AUTO_ACCEPT_SIZE_KEY";
    public static String autoAcceptShowPopupKey = "SETTING_CHAT_FILE_SHARE_AUTO_ACCEPT_SHOW_POPUP_KEY";
    public static String userAutoAcceptOnRoamingKey = "SETTING_CHAT_FILE_SHARE_USER_AUTO_ACCEPT_ON_ROAMING_KEY";
    public static String oldChatMessageKey = "SETTING_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY";
    public static String chatMessageLimitKey = "SETTING_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY";
    public static String showUsMapKey = "SETTING_CHAT_FILE_SHARE_SHOW_US_MAP_KEY";
    public static String sendSmsDeliveryReportKey = "SETTING_SEND_SMS_DELIVERY_REPORT";
    public static String chatWakeUpKey = "SETTING_CHAT_WAKE_UP_KEY";

    private CheckBoxPreference imagePreviewPreference;
    private CheckBoxPreference autoAcceptPreference;
    private CheckBoxPreference smsDeliveryPreference;
    private ListPreference autoAcceptSizePreference;
    private CheckBoxPreference autoAcceptRoamingPreference;
    /**
     * Performs the storage and side effects for every setting; it is created in onCreate, so the
     * listener callbacks depend on onCreate having run.
     */
    private ChatSettingsHelper settingsController;

    private CheckBoxPreference readAloudPreference;
    private CheckBoxPreference sendReadMessagesPreference;

	/**
	 * Returns true when no value has been stored yet.
	 */
	public static boolean isAutoAcceptShowPopup(Context context){
		SharedPreferences sp = context.getSharedPreferences("SettingsChatFileShareActivity", Context.MODE_PRIVATE);
		return sp.getBoolean(autoAcceptShowPopupKey, true);
	}
	/**
	 * apply() writes to disk asynchronously, but the in-memory value is visible to
	 * isAutoAcceptShowPopup at once.
	 */
	public static void setAutoAcceptShowPopup(Context context,boolean value){
		SharedPreferences sp = context.getSharedPreferences("SettingsChatFileShareActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(autoAcceptShowPopupKey, value);
		editor.apply();
	}
	
    public static void launch(Context context){
        Intent intent = new Intent(context, SettingsChatFileShareActivity.class);
        context.startActivity(intent);
    }
	
	/**
	 * When no limit is stored, the default is parsed from a string resource, so a non-numeric
	 * resource would throw NumberFormatException.
	 */
	public static int getChatMessageLimit(Context context){
		SharedPreferences sp = context.getSharedPreferences("SettingsChatFileShareActivity", Context.MODE_PRIVATE);
		return sp.getInt(chatMessageLimitKey, new Integer(context.getString(R.string.chat_messages_limit_key1)));
	}
	/**
	 * Returns 2 when no value has been stored.
	 */
	public static int getShowUsMap(Context context){
		SharedPreferences sp = context.getSharedPreferences("SettingsChatFileShareActivity", Context.MODE_PRIVATE);
		return sp.getInt(showUsMapKey, 2);
	}
	/**
	 * Reads the "SettingsHelper" file rather than the activity's own file used by the other
	 * getters, and defaults to true.
	 */
	public static boolean isOldChatMessageEnabled(Context context){
        SharedPreferences sp= context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
        return sp.getBoolean(oldChatMessageKey, true);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views the activity creates pick it up.
        setTheme(R.style.SettingsTheme);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_chat_file_share);

        settingsController = new ChatSettingsHelper(this);

        // The size stored by PreferencesController defaults to 0 and is mirrored into this
        // activity's file under the size list's key; populateAutoAcceptSizes may later remove both
        // copies.
        int ftMaxSize = PreferencesController.getIntPreference(this, "USER_PREF_AUTO_ACCEPT_FT_SIZE", 0);
        Log.logToSinks("SettingsChatFileShareActivity: onCreate: userPrefFtAutoAcceptMaxSize=", ftMaxSize);

        SharedPreferences sp;
        sp = getSharedPreferences("SettingsChatFileShareActivity", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(userAutoAcceptSizeKey, ftMaxSize);
        editor.apply();

        // May be null, so the removals below test it before use.
        PreferenceCategory myCategory = (PreferenceCategory) findPreference(titlePreferenceKey);
        Preference myPref = null;

        myPref = findPreference("SETTING_CHAT_KEY");
        if (myPref != null)
            myPref.setOnPreferenceClickListener(this);

        myPref = findPreference("SETTING_FT_AUTO_ACCEPT_SETTINGS");
        if (myPref != null)
            myPref.setOnPreferenceClickListener(this);

        readAloudPreference = (CheckBoxPreference) findPreference(readMessagesAloudKey);
        if (readAloudPreference != null) {
            readAloudPreference.setChecked(PreferencesController.isReadIncomingMsgALoudEnabled(ActivityTracker.getAppContext()));
            readAloudPreference.setOnPreferenceClickListener(this);

            // The read-aloud row stays only when the app-wide readAloudEnabled flag is on.
            if (BeamApp.getInstance().readAloudEnabled == false && myCategory != null) {
                myCategory.removePreference(readAloudPreference);
            }
        }

        sendReadMessagesPreference = (CheckBoxPreference) findPreference(sendReadMessagesKey);
        if (sendReadMessagesPreference != null)
            sendReadMessagesPreference.setOnPreferenceClickListener(this);

        imagePreviewPreference = (CheckBoxPreference) findPreference(imagePreviewKey);
        if (imagePreviewPreference != null)
            imagePreviewPreference.setOnPreferenceClickListener(this);

        smsDeliveryPreference = (CheckBoxPreference) findPreference(sendSmsDeliveryReportKey);
        if (null != smsDeliveryPreference)
            smsDeliveryPreference.setOnPreferenceClickListener(this);

        myPref = findPreference(blockedListKey);
        if (myPref != null)
            myPref.setOnPreferenceClickListener(this);

        myPref = findPreference(backupAndSendChatKey);
        if (myPref != null)
            myPref.setOnPreferenceClickListener(this);


        // The blocked-list row also gets a change listener; onPreferenceChange has no branch for
        // its key and simply accepts the change.
        myPref = findPreference(blockedListKey);
        if (myPref != null)
            myPref.setOnPreferenceChangeListener(this);
        boolean isFeatureDisabled = UiCommons.isFeatureDisabled();

        // The blocked-list row is removed when isFeatureDisabled returns false and kept when it
        // returns true.
        if (isFeatureDisabled == false && myCategory != null) {
            myCategory.removePreference(findPreference(blockedListKey));
        }

        StackConfig config = BeamApp.getStackConfig();
        // With no stack config, or with thumbnails disabled in it, the image-preview row is greyed
        // out and cannot be clicked.
        if (config == null || config.ftThumbnailDisabled && imagePreviewPreference != null) {
            imagePreviewPreference.setEnabled(false);
            imagePreviewPreference.setSelectable(false);
        }

        myCategory.removePreference(smsDeliveryPreference);
        // Each of these three lookups sits in its own try block, so a failure only prints a stack
        // trace and the rest of onCreate still runs.
        try {
            Preference audioRecorderPref = findPreference(audioRecorderKey);
            if (audioRecorderPref != null) {
                audioRecorderPref.setOnPreferenceClickListener(this);
                audioRecorderPref.setOnPreferenceChangeListener(this);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        try {
            Preference floatingWindowPref = findPreference(floatingWindowKey);
            if (floatingWindowPref != null) {
                floatingWindowPref.setOnPreferenceClickListener(this);
                floatingWindowPref.setOnPreferenceChangeListener(this);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        try {
            Preference wakeUpScreenPref = findPreference(chatWakeUpKey);
            if (wakeUpScreenPref != null) {
                wakeUpScreenPref.setOnPreferenceClickListener(this);
                wakeUpScreenPref.setOnPreferenceChangeListener(this);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        Preference videoRecorderPref = findPreference(videoRecorderKey);
        if (videoRecorderPref != null) {
            videoRecorderPref.setOnPreferenceClickListener(this);
            videoRecorderPref.setOnPreferenceChangeListener(this);
        }

        Preference videoViewerPref = findPreference(videoViewerKey);
        if (videoViewerPref != null) {
            videoViewerPref.setOnPreferenceClickListener(this);
            videoViewerPref.setOnPreferenceChangeListener(this);
        }

        Preference imageViewerPref = findPreference(imageViewerKey);
        if (imageViewerPref != null) {
            imageViewerPref.setOnPreferenceClickListener(this);
            imageViewerPref.setOnPreferenceChangeListener(this);
        }

        Preference roamingPref = findPreference(userAutoAcceptOnRoamingKey);
        if (roamingPref != null) {
            roamingPref.setOnPreferenceClickListener(this);
            roamingPref.setOnPreferenceChangeListener(this);
        }
		
		Preference oldChatMessagePref = findPreference(oldChatMessageKey);
        if (oldChatMessagePref != null) {
            oldChatMessagePref.setOnPreferenceClickListener(this);
            oldChatMessagePref.setOnPreferenceChangeListener(this);
        }
		
		Preference chatMessageLimitPref = findPreference(chatMessageLimitKey);
        if (chatMessageLimitPref != null) {
            chatMessageLimitPref.setOnPreferenceClickListener(this);
            chatMessageLimitPref.setOnPreferenceChangeListener(this);
			// The shown limit is the stored value (or the resource default) passed through
			// ChatSettingsHelper.getChatMessageLimit; the result becomes the row's default value
			// and is formatted into its summary.
			int limitMsg = getChatMessageLimit(this);
			limitMsg = ChatSettingsHelper.getChatMessageLimit(ActivityTracker.getAppContext(), limitMsg);
            chatMessageLimitPref.setDefaultValue(limitMsg);
            chatMessageLimitPref.setSummary(getString(R.string.settings_chat_file_share_chat_message_limit_desc, 
												limitMsg));        
        }
		
		Preference showUsMap = findPreference(showUsMapKey);
        if (showUsMap != null) {
            showUsMap.setOnPreferenceClickListener(this);
            showUsMap.setOnPreferenceChangeListener(this);
        }
		
		Preference showUsMapPref = findPreference(showUsMapKey);
		if (showUsMapPref != null) {
			// The summary shows the stored value, or 2 when none is stored.
			int showUsMapValue = getShowUsMap(this);
			showUsMapPref.setDefaultValue(showUsMapValue);
            showUsMapPref.setSummary(getString(R.string.settings_chat_file_share_show_us_map_desc, 
												showUsMapValue));        
		}

        boolean supportsResumeFeature = com.meldevo.portal.controllers.OblafenController.supportsResumeFeature();
        // Fallback warning size in KB, 10240, kept when there is no client, when the config key is
        // absent, or when parsing fails, because the exception skips the assignment.
        int ftWarnSize = 10 * 1024;
        oblafen.OblafenClient cl = com.meldevo.portal.controllers.OblafenController.getOblafenClient();
        if (cl != null) {
            try {
                String sSize = cl.getConfig("RCS.FT_WARN_SIZE");
                if (sSize != null)
                    ftWarnSize = Integer.parseInt(sSize);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // With no resume support the box is shown unchecked, and the same value decides below
        // whether the roaming row is enabled.
        boolean userPrefFtAutoAccept = PreferencesController.getUserPrefFtAutoAccept(this);
        if (!supportsResumeFeature) {
            userPrefFtAutoAccept = false;
        }

        boolean userPrefFtAutoAcceptOnRoaming = PreferencesController.getUserPrefFtAutoAcceptOnRoaming(this);

        autoAcceptPreference = (CheckBoxPreference) findPreference(userAutoAcceptKey);
        // The settings_display_auto_accept_files resource flag decides whether the auto-accept
        // rows are wired up or removed from the category.
        if (this.getResources().getBoolean(R.bool.settings_display_auto_accept_files) && autoAcceptPreference != null) {
            autoAcceptPreference.setOnPreferenceClickListener(this);
            autoAcceptPreference.setOnPreferenceChangeListener(this);
            autoAcceptPreference.setChecked(userPrefFtAutoAccept);
            autoAcceptPreference.setEnabled(supportsResumeFeature);
            autoAcceptPreference.setSelectable(supportsResumeFeature);
        } else if (myCategory != null && autoAcceptPreference != null) {
            myCategory.removePreference(autoAcceptPreference);
        }

        autoAcceptSizePreference = (ListPreference) findPreference(userAutoAcceptSizeKey);
        if (autoAcceptSizePreference != null) {
            autoAcceptSizePreference.setOnPreferenceClickListener(this);
            autoAcceptSizePreference.setOnPreferenceChangeListener(this);
            // The size list is enabled only while the auto-accept box is checked, and that box was
            // already set from the stored preference above.
            autoAcceptSizePreference.setSelectable(autoAcceptPreference.isChecked());
            autoAcceptSizePreference.setEnabled(autoAcceptPreference.isChecked());
        }

        autoAcceptRoamingPreference = (CheckBoxPreference) findPreference(userAutoAcceptOnRoamingKey);
        if (this.getResources().getBoolean(R.bool.settings_display_auto_accept_files) && autoAcceptRoamingPreference != null) {
            autoAcceptRoamingPreference.setOnPreferenceClickListener(this);
            autoAcceptRoamingPreference.setOnPreferenceChangeListener(this);
            autoAcceptRoamingPreference.setChecked(userPrefFtAutoAcceptOnRoaming);
            autoAcceptRoamingPreference.setEnabled(userPrefFtAutoAccept);
            autoAcceptRoamingPreference.setSelectable(userPrefFtAutoAccept);
        } else if (myCategory != null && autoAcceptRoamingPreference != null) {
            myCategory.removePreference(autoAcceptRoamingPreference);
        }

        // The list is filled after its enabled state is set, so populateAutoAcceptSizes can still
        // disable it when it produces no entries.
        if (autoAcceptSizePreference != null) {
            populateAutoAcceptSizes(ftWarnSize, ftMaxSize);
        }

        PreferenceCategory titleMessages = (PreferenceCategory) findPreference(titleMessagesPreferenceKey);
		// The US-map row is removed when there is no stack config or when the config does not set
		// usMapSupported.
		if (config == null || !config.usMapSupported && titleMessages != null) {
            titleMessages.removePreference(findPreference(showUsMapKey));			
		}
		if(myCategory != null) {
			myCategory.setLayoutResource(R.layout.preference_category);
		}
		if(titleMessages != null) {
			titleMessages.setLayoutResource(R.layout.preference_category);
		}
		// Action bar styling is wrapped so that a failure is printed and onCreate still finishes.
		try {
            //Support custom title, if necessary
		    if (getActionBar() != null) {
                getActionBar().setTitle(getString(R.string.beam_settings_chat_file_transfer_title));
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_skin_color_2));
                getActionBar().setIcon( null );
                getActionBar().setDisplayUseLogoEnabled(false);
                getWindow().setBackgroundDrawableResource(R.color.settings_background);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the size list with up to five evenly spaced sizes in KB up to ftWarnSize, plus an
     * unlimited entry when ftWarnSize is 0. It then selects the stored size if it appears in the
     * list; otherwise it selects the last entry and clears the stored size.
     */
    private void populateAutoAcceptSizes(int ftWarnSize, int curAutoAcceptSize) {
        int numEntries = 5;

        List<String> entries = new ArrayList<String>(numEntries);
        List<String> values = new ArrayList<String>(numEntries);

        int maxSize = ftWarnSize;
        if (maxSize == 0) { // unlimited
            maxSize = 10 * 1024; // KB
        }

        boolean bFoundCurrentValue = false;
        for (int i = 1; i <= numEntries; ++i) {
            // Integer percentages 20, 40, 60, 80 and 100 scale maxSize, so with 10240 the values
            // are 2048, 4096, 6144, 8192 and 10240. A small warn size such as 3 gives 0 (skipped
            // by the size > 0 test), 1, 1, 2 and 3, so duplicates can appear.
            int size = (maxSize * (i * 100 / numEntries)) / 100;
            if (size == curAutoAcceptSize) {
                bFoundCurrentValue = true;
            }
            if (size > 0) {
                values.add(String.valueOf(size));
                // The label formats the size in bytes (size * 1024), while the stored value stays
                // in KB.
                entries.add(UiCommons.formatFileSize(size * 1024));
            }
        }
        // The "0" value meaning unlimited is added only when the client config reports 0, and it
        // always comes last.
        if (ftWarnSize == 0) {
            values.add(String.valueOf(0));
            entries.add(getString(R.string.settings_chat_file_share_auto_accept_unlimited));
        }
        autoAcceptSizePreference.setEntries(entries.toArray(new CharSequence[entries.size()]));
        autoAcceptSizePreference.setEntryValues(values.toArray(new CharSequence[values.size()]));
        // For example, with warn size 0 and stored size 0 the loop never produces 0, so the else
        // branch selects the last entry, which is the unlimited "0", and removes both stored
        // copies.
        if (bFoundCurrentValue) {
            autoAcceptSizePreference.setValue(String.valueOf(curAutoAcceptSize));
        } else {
            autoAcceptSizePreference.setValueIndex(values.size() - 1);
            // current size is not among the entries: drop the stored size
            PreferencesController.removePreference(this, "USER_PREF_AUTO_ACCEPT_FT_SIZE");
            SharedPreferences sp = getSharedPreferences("SettingsChatFileShareActivity", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(userAutoAcceptSizeKey);
            editor.apply();
        }
        // For example, a negative warn size adds no entries, so the list is made unusable.
        if (values.size() == 0) {
            autoAcceptSizePreference.setEnabled(false);
            autoAcceptSizePreference.setSelectable(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-reading on each resume shows changes made on other screens; any exception is
            // printed and the screen stays open.
            refreshCheckedStates();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void refreshCheckedStates() {
        // With no PortalSettings instance, the read-receipt and preview refreshes are skipped, but
        // the SMS delivery refresh still runs.
        PortalSettings probe = PortalSettings.getInstance();

        boolean bSend = false;
        boolean bShow = false;
        if (probe != null) {
            if (sendReadMessagesPreference != null) {
                // Checked only when the "IMDN_ENABLED" setting matches "1".
                bSend = UserPreferencesHandler.matchesSetting(getContentResolver(), "IMDN_ENABLED", "1");
                sendReadMessagesPreference.setChecked(bSend);
            }

            if (imagePreviewPreference != null) {
                bShow = PortalSettings.getInstance().getBoolean("RCS_SEND_FT_THUMBNAIL");
                // The stack config overrides the portal setting, so preview is shown unchecked
                // whenever thumbnails are disabled.
                if (BeamApp.getStackConfig().ftThumbnailDisabled)
                    bShow = false;
                imagePreviewPreference.setChecked((bShow));
            }
        }

        if (smsDeliveryPreference != null) {
            boolean bShowSdr = PreferencesController.isSendSmsDeliveryReportEnabled(this);
            smsDeliveryPreference.setChecked(bShowSdr);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Log.log("SettingsChatFileShareActivity: onPreferenceClick ");
        if (preference.getKey().equals(backupAndSendChatKey)) {
            settingsController.backupMessages();
        } else if(preference.getKey().equals(readMessagesAloudKey)) {
            if(readAloudPreference != null){
                boolean value = readAloudPreference.isChecked();
                settingsController.setReadIncomingMsgAloud(value);
            }
            Log.logToSinks("SettingsChatShareFileShareActivity: readMsgALoud.isChecked()=",readAloudPreference.isChecked());
        } else if(preference.getKey().equals(blockedListKey)){
            BlockedListActivity.start(this);
        } else  if (preference.getKey().equals(imagePreviewKey)) {
            boolean value = imagePreviewPreference.isChecked();
            settingsController.setSendFtThumbnail(value);
        } else if (preference.getKey().equals(sendReadMessagesKey)) {
            boolean value = sendReadMessagesPreference.isChecked();
            settingsController.setImdnEnabled(value);
        } else if (preference.getKey().equals(sendSmsDeliveryReportKey)) {
            boolean value = smsDeliveryPreference.isChecked();
            settingsController.setSendSmsDeliveryReport(value);
        } else if (preference.getKey().equals(userAutoAcceptKey)) {
            // Without resume support, clicks on auto-accept change nothing here; onCreate also
            // disables the row in that case.
            if(OblafenController.supportsResumeFeature()) {
                // This local variable shadows the field of the same name and ties the size list's
                // enabled state to the checkbox.
                Preference autoAcceptSizePreference = findPreference(SettingsChatFileShareActivity.userAutoAcceptSizeKey);

                if (autoAcceptSizePreference != null) {
                    autoAcceptSizePreference.setSelectable(((CheckBoxPreference) preference).isChecked());
                    autoAcceptSizePreference.setEnabled(((CheckBoxPreference) preference).isChecked());
                }
                if(autoAcceptPreference!=null){
                    boolean autoAccept = autoAcceptPreference.isChecked();
                    settingsController.setAutoAcceptFt(autoAccept);
                    // The roaming row is enabled only while auto-accept is on, matching the rule
                    // used in onCreate.
                    autoAcceptRoamingPreference.setEnabled(autoAccept);
                    autoAcceptRoamingPreference.setSelectable(autoAccept);
                }
            }
        } else if (preference.getKey().equals(userAutoAcceptOnRoamingKey)) {
            if (OblafenController.supportsResumeFeature()) {
                boolean shouldAutoAcceptOnRoaming = autoAcceptRoamingPreference.isChecked();
                settingsController.setAutoAcceptOnRoamingFt(shouldAutoAcceptOnRoaming);
            }
        } else if (preference.getKey().equals("SETTING_CHAT_KEY")) {
            settingsController.openSettingsScreen("SETTING_CHAT_KEY");
        } else if (preference.getKey().equals("SETTING_FT_AUTO_ACCEPT_SETTINGS")) {
            settingsController.openSettingsScreen("SETTING_FT_AUTO_ACCEPT_SETTINGS");
        }
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if (preference.getKey().equals(SettingsChatFileShareActivity.audioRecorderKey)) {
            settingsController.setAudioRecorderEnabled((boolean) o);
        } else if (preference.getKey().equals(SettingsChatFileShareActivity.videoRecorderKey)) {
            settingsController.setVideoRecorderEnabled((boolean) o);
        } else if (preference.getKey().equals(SettingsChatFileShareActivity.videoViewerKey)) {
            settingsController.setVideoViewerEnabled((boolean) o);
        } else if (preference.getKey().equals(SettingsChatFileShareActivity.imageViewerKey)) {
            settingsController.setImageViewerEnabled((boolean)o);
        } else if(preference.getKey().equals(SettingsChatFileShareActivity.userAutoAcceptKey)){
            settingsController.setUserAutoAccept((boolean)o);
        } else if(preference.getKey().equals(SettingsChatFileShareActivity.floatingWindowKey)){
            settingsController.setChatFloatingWindow((boolean)o);
        } else if(preference.getKey().equals(SettingsChatFileShareActivity.chatWakeUpKey)){
            settingsController.setWakeUpScreen((boolean)o);
        } else if(preference.getKey().equals(SettingsChatFileShareActivity.userAutoAcceptSizeKey)){
            // Entry values come from populateAutoAcceptSizes, so the parsed number is a size in
            // KB, or 0 for unlimited.
            int value = Integer.valueOf((String)o);
            settingsController.setUserAutoAcceptSize(value);
            Log.logToSinks("SettingsChatFileShareActivity: onPreferenceChange: ftMaxSize: value=",value);
        } else if(preference.getKey().equals(SettingsChatFileShareActivity.userAutoAcceptOnRoamingKey)){
            settingsController.setUserAutoAcceptOnRoaming((boolean)o);
        } else if(preference.getKey().equals(oldChatMessageKey)){
            settingsController.setOldChatMessages((boolean)o);
        } else if(preference.getKey().equals(chatMessageLimitKey)){
			// The summary is rewritten by hand because it is formatted text and does not follow
			// the list value on its own.
			int value = Integer.valueOf((String)o);
			settingsController.setChatMessageLimit(value);
			Preference chatMessageLimitPref = findPreference(chatMessageLimitKey);
			if (chatMessageLimitPref != null) {
				chatMessageLimitPref.setSummary(getString(R.string.settings_chat_file_share_chat_message_limit_desc, 
												value));
			}   
        } else if(preference.getKey().equals(showUsMapKey)){
			int value = Integer.valueOf((String)o);
			settingsController.setShowUsMap(value);
			Preference showUsMap = findPreference(showUsMapKey);
			if (showUsMap != null) {
				showUsMap.setSummary(getString(R.string.settings_chat_file_share_show_us_map_desc, 
												value));
			}  
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar up arrow closes the screen, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
