package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.backup.ChatHistoryBackup;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.notifications.NotificationBarController;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import com.oblafen.service.settings.OblafenSettingsBinder;
import oblafen.OblafenClient;
import oblafen.config.UserPreferencesHandler;
import oblafen.probe.ProbeService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Setting helper. Store all settings throughout application
 */
public class ChatSettingsHelper 
{
	
	/**
	 * Intent action for the default apps settings screen
	 */
	private final String defaultAppsAction = android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS;

	/**
	 * Key for text message notification sound (enabled/disabled , boolean)
	 */
	public static String SETTING_SOUND_NOTIFICATION_KEY = "SETTING_SOUND_NOTIFICATION_KEY";

	/**
	 * Key for IM notification sound (enabled/disabled , boolean)
	 */
	public static String SETTING_IM_SOUND_NOTIFICATION_KEY = "SETTING_IM_SOUND_NOTIFICATION_KEY";

	public static String SETTING_CHAT_FLOATING_WINDOW_KEY = "SETTING_CHAT_FLOATING_WINDOW_KEY";

	/**
	 * key for the filename of selected beam picture
	 */
	public static String BEAM_PICTURE_FILE = "beam_picture.png";

	/**
	 * key for the filename of selected beam picture for land format
	 */
	public static String BEAM_PICTURE_LAND_FILE = "beam_picture_land.png";


	/**
	 * Key for the font size of the application
	 */
	public static String SETTING_FONT_SIZE_KEY = "SETTING_FONT_SIZE_KEY";

	/**
	 * Key for change font setting of application
	 */
	public static String SETTING_CHANGE_FONT_KEY = "SETTING_CHANGE_FONT_KEY";

	/**
	 * Key for set background photo of application
	 */
	public static String SETTING_SET_BACKGROUND_PHOTO_KEY = "SETTING_SET_BACKGROUND_PHOTO_KEY";

	/** key for setting send im-nof */
	public static String SETTING_SEND_READ_MESSAGES_KEY = "SETTING_SEND_READ_MESSAGES_KEY";

	/** Settings service */
	OblafenSettingsBinder service;

	/** Application context */
	Context context;

	/** Parent Activity context */
	Activity activity;
	
	/** Handler **/
	final Handler handler;

	/**
	 * List of Registration Listener
	 */
	private List<RegistrationListener> listeners;

	/** First request code */
	private final int firstRequestCode = 23;

	/** Second request code */
	private final int secondRequestCode = 24;

	/**
	 * Constructor 
	 * 
	 * @param activity Parent Activity context
	 */
	public ChatSettingsHelper(Activity activity) 
	{
		this.activity = activity;
		this.context = activity;
		this.service = null;
		this.handler = new Handler(activity.getMainLooper());
	}

	/**
	 * Constructor 
	 * 
	 * @param activity Parent Activity context
	 * @param service Settings service
	 */
	public ChatSettingsHelper(Activity activity, OblafenSettingsBinder service) 
	{
		this.activity = activity;
		this.context = activity;
		this.service = service;
		this.handler = new Handler(activity.getMainLooper());
	}

	/**
	 * Set setting service
	 * 
	 * @param service Service
	 */
	public void setSettingsService(OblafenSettingsBinder service) 
	{
		this.service = service;
	}

	/**
	 * Show or hide the connection status icon in the notification bar
	 */
	public void setStatusIconVisible(boolean visible) 
	{
		PreferencesController.setPreference(context, "USER_PREF_SHOW_STATUS_ICON", visible);
		if (visible) {
			NotificationBarController.getInstance().showConnectionStatusNotificationBar(context, OblafenController.getInstance().getConnectionState());
		} else {
			NotificationBarController.getInstance().clearConnectionStatusNotificationBar(context);
		}
	}

	/**
	 * Start a Settings Screen based on the label
	 * 
	 * @param settingActivity Setting experience activity
	 */
	public void openSettingsScreen(String settingActivity) {
		Log.log("SettingsHelper", ": showPreferenceActivity: settingActivity=", settingActivity, ", context=", context);
		// Keys are matched case-insensitively, and an unknown key does nothing.
		if ("SETTING_CALL_SET_CALL_FORWARDING_KEY".equalsIgnoreCase(settingActivity)) {
			SettingsCallForwardingActivity.start(context);
		} else if ("SETTING_ABOUT_KEY".equalsIgnoreCase(settingActivity)) {
			AboutActivity.launch(context);
		} else if ("SETTING_CUSTOMISE_JOYN_KEY".equalsIgnoreCase(settingActivity))	{
			SettingsCustomiseJoynAppActivity.launch(context);
		} else if ("SETTING_CHAT_FILE_TRANSFER_KEY".equalsIgnoreCase(settingActivity)) {
			SettingsChatFileShareActivity.launch(context);
		} else if ("SETTING_CALL_VIDEO_KEY".equalsIgnoreCase(settingActivity)) {
			SettingsCallVideoActivity.start(context);
		} else if ("SETTING_VIDEO_PERFORMANCE_KEY".equalsIgnoreCase(settingActivity)) {
			SettingsVideoPerformanceActivity.launch(context);
		}  else if ("SETTING_DEBUG_KEY".equalsIgnoreCase(settingActivity)) {
			SettingsDebugActivity.launch(context);
		} else if ("SETTING_CALL_SET_KEY".equalsIgnoreCase(settingActivity)) {
			SettingsCallSetActivity.start(context);
		}   else if ("SETTING_FEEDBACK".equalsIgnoreCase(settingActivity)) {
			FeedBackActivityNew.launch(context, false);
		} else if ("SETTING_PROBES".equalsIgnoreCase(settingActivity)) {
			// While a probe test is still open, the progress screen is shown for its XML file;
			// otherwise the probe list opens.
			ProbeService probe = OblafenController.getInstance().getProbe();
			if (!probe.isTestClosed()) {
				Intent intent = new Intent(context, ProbesProgressActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("fileName", probe.getXMLFileName());
				intent.putExtras(bundle);
				// NEW_TASK lets these start even if the context is not an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, ProbesActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);			}

		} else if ("SETTING_PROBES_MODE".equalsIgnoreCase(settingActivity)) {
			ProbeService probe = OblafenController.getInstance().getProbe();
			Intent intent = new Intent(context, ProbesModeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("fileName", probe.getXMLFileName());
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if ("SETTING_NOTIFICATIONS_KEY".equalsIgnoreCase(settingActivity)) {
			// The app's notifications are set on the system's notification screen for this app.
			Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
			context.startActivity(intent);
		} else if ("SETTING_CONTACTS_KEY".equalsIgnoreCase(settingActivity)) {
			SettingsContactsActivity.launch(context);
		} else if ("SETTING_MY_PROFILE_KEY".equalsIgnoreCase(settingActivity)) {
			context.startActivity(new Intent(context, ProfileVcardActivity.class));
		}  else if ("SETTING_ABOUT_NEW_KEY".equalsIgnoreCase(settingActivity)) {
			AboutActivity.launch(context);
		} else if ("SETTING_CHAT_KEY".equalsIgnoreCase(settingActivity)) {
			SettingsChatActivity.launch(context);
		} else if ("SETTING_FT_AUTO_ACCEPT_SETTINGS".equalsIgnoreCase(settingActivity)) {
			SettingsFtAutoAcceptActivity.launch(context);
		} else if ("TITLE_PREFERENCE_HELP_KEY".equalsIgnoreCase(settingActivity)) {
			SettingsHelpActivity.launch(context);
		}
	}
	/**
	 * Show a warning dialog to the user when toggling RCS on/off
	 */
	public void showRcsToggleWarning(final Preference  rcsPref, CheckBoxPreference rcsCallTypeCheckbox,final CheckBoxPreference rcsToggle, String rcsToggleKey) {
		final Resources resources = context.getResources();
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final boolean isRCSEnabled = rcsToggle.isChecked();
		Log.log("SettingsHelper",": showToggleRcsServiceWarning: isRCSEnabled=", isRCSEnabled);

		// Turning the toggle on applies at once; only turning it off asks for confirmation.
		// isRCSEnabled is the checkbox state read when this method runs.
		if (isRCSEnabled) {
			applyRcsToggle(rcsPref, isRCSEnabled);
		} else {
			builder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.dialog_info, 0));
			builder.setMessage(resources.getString(R.string.settings_disable_rcs_warning));
			builder.setPositiveButton(resources.getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The dialog buttons capture isRCSEnabled as final, so both act on the state
					// read when the dialog opened, not on any later change to the checkbox.
					applyRcsToggle(rcsPref, isRCSEnabled);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(resources.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancel writes the state before the click back to the checkbox.
					rcsToggle.setChecked(!isRCSEnabled); // restore the toggle
				}
			});
			builder.show();
		}
	}

	/**
	 * Apply the RCS toggle on a background thread, disabling the preference meanwhile
	 */
	void applyRcsToggle(final Preference rcsPref,final boolean isRCSEnabled) {
		// The preference stays disabled until the background work finishes, which prevents a
		// second toggle while the first is still being applied.
		rcsPref.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				// The service keeps the checkbox state as RCS_SERVICE_ENABLED (and registers when on).
				new RcsToggleTask(ChatSettingsHelper.this, rcsPref, isRCSEnabled).run();
				// The handler is bound to the activity's main looper, so the re-enable runs on the
				// UI thread where Preference may be touched.
				handler.post(new Runnable() {									
					@Override
					public void run() {
						rcsPref.setEnabled(true);
					}
				});
				
			}
		}).start();
	}

	/**
	 * Update the value of the OblafenSettingsBinder according to the toggle button.
	 */
	public void setRcsServiceEnabled(boolean isRCSEnabled) 
	{
		// When the controller is neither connecting nor connected, the call does nothing and the
		// requested state is not stored anywhere.
		if (OblafenController.isConnectingOrConnected())
		{
			// Despite the method name, the value goes to the controller's Wi-Fi calling switch.
			OblafenController.getInstance().setWiFiCallingEnabled( isRCSEnabled);
		}
	}

	/**
	 * Set the private call setting.
	 * 
	 * @param value Value
	 */
	public void setPrivateCallSetting(String value) {
		if (value != null) {
			PreferencesController.setPreference(context, "USER_PREF_PRIVATE_CALL", value);
		}
	}

	/**
	 * Set the show call contacts settings.
	 */
	public void setShowCallContacts(boolean showCallContacts) {
		PreferencesController.setPreference(context, "USER_PREF_SHOW_CALL_CONTACTS", showCallContacts);
	}

	/**
	 * Backup history
	 */
	public void backupMessages()
	{
		ChatHistoryBackup writer = new ChatHistoryBackup(context, OblafenController.getInstance().getLocalUserUri());
		try {
			File f = writer.backupChatHistory();
			// A null file is turned into an exception so that it reaches the same toast as write
			// failures.
			if (f == null) {
				throw new Exception("Failed to create backup file");
			}

			writer.shareBackupFile(f, true);

		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(context,
					context.getResources().getString(R.string.filetransfer_send_failed),
					Toast.LENGTH_LONG).show(); 
		}
	}

	/**
	 * Set the voice and video bearer.
	 * 
	 * @param value Value
	 */
	public void setVoiceVideoBearer(String value) {
		if (value != null) {
			// Only the four known bearer strings map to a code; anything else returns null and
			// nothing is stored or sent.
			String voipOverideValue = convertSettingToOverrideVoip(value);
			if (voipOverideValue != null) {
				PreferencesController.setPreference(context, "USER_PREF_VOICE_VIDEO_BEARER", voipOverideValue);
				OblafenClient client = OblafenController.getOblafenClient();
				// Both the stored preference and the live client config get the same code, and the
				// client is told to reconfigure only after all overrides are set.
				client.setConfig("OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]", voipOverideValue);				
				if (UiCommons.isVideoCallEnabled()) {
					// The video call authorisation is overridden only when video calling is
					// enabled; otherwise the previous video value is left as it was.
					client.setConfig("OverrideOma[APPLICATION/SERVICES/rcsIPVideoCallAuth]", voipOverideValue);
				}
				client.fireOmaReconfigured();
			}
		}
	}


    /**
     * Convert voice video bearer string from setting screen to value expected by OblafenClient.
     * 
     * @param input Setting value
     * @return Voip override setting
     */
    private static String convertSettingToOverrideVoip(String input) {
    	// Mapping, case-insensitive: "wifi" to "1", "wifi-lte" to "9", "wifi-lte-3g" to "15",
    	// "off" to "0"; this must stay the inverse of convertOverrideVoipToSetting and
    	// toSettingValue.
    	String voipOverrideSetting = null;
    	if ("wifi".equalsIgnoreCase(input)) {
    		voipOverrideSetting = "1";
    	} else if ("wifi-lte".equalsIgnoreCase(input)) {
    		voipOverrideSetting = "9";
    	} else if ("wifi-lte-3g".equalsIgnoreCase(input)) {
    		voipOverrideSetting = "15";
    	} else if ("off".equalsIgnoreCase(input)) {
    		voipOverrideSetting = "0";
    	}
        Log.logToSinks("SettingsHelper", " convertSettingValueToOverrideVoip: ", input, " => ", voipOverrideSetting);
    	return voipOverrideSetting ;
    }
    
	/**
	 * Convert voip override string expected by OblafenClient to voice video bearer for setting screen.
	 * 
	 * @param in Override setting
	 * @return Setting value
	 */
	private static String convertOverrideVoipToSetting(String in)
	{
		// Unknown or null codes fall back to "off", unlike toSettingValue, which returns null for
		// them.
		String out = "off";
		if ("1".equalsIgnoreCase(in))
		{
			out = "wifi";
		}
		else if ("9".equalsIgnoreCase(in))
		{
			out = "wifi-lte";
		}
		else if ("15".equalsIgnoreCase(in))
		{
			out = "wifi-lte-3g";
		}
		else if ("0".equalsIgnoreCase(in))
		{
			out = "off";
		}
		Log.logToSinks("SettingsHelper"," convertOverrideVoipValueToSetting: ", in, " => ", out );
		return out;
	}
	
	/**
	 * Get the default voice and video bearer setting
	 */
	public static String getDefaultVoipSetting()
	{
		// The default is code "15", which maps to "wifi-lte-3g".
		return convertOverrideVoipToSetting( "15");
	}

	/**
	 * Show user-NA notification in chat
	 */
	public void setShowUserNaNotification(CheckBoxPreference useNaNotification) 
	{
		if (useNaNotification != null) {
			String value = (useNaNotification.isChecked() ? "true" : "false");
			PortalSettings.getInstance().set("SHOW_USER_NA_NOTIFICATION_IN_CHAT", value);
			PortalSettings.getInstance().save();
		}
	}

	/**
	 * Convert voip override value to setting value
	 * 
	 * @param value Voip override value
	 * @return Setting value
	 */
	public String toSettingValue(String value) 
	{
		// Exact, case-sensitive match; unknown or null input yields null.
		String ret = null;
		if ("0".equals(value)) 
		{
			ret = "off";
		} else if ("1".equals(value)) 
		{
			ret = "wifi";
		} else if ("9".equals(value)) 
		{
			ret = "wifi-lte";
		} 
		else if ("15".equals(value)) 
		{
			ret = "wifi-lte-3g";
		}
		Log.logToSinks("SettingsHelper",": convertOverideVoipToSettingValue: ", value, " => ", ret );
		return ret;
	}


	/**
	 * Retrieves the font size of application.
	 *
	 * @param context       The context holding the preference.
	 * @return The string value of font size.
	 */
	public static String getFontSizeApp(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		// Returns null when the user has never chosen a size; callers must handle that case,
		// unlike getFontSizeAppIndex, which substitutes the resource default.
		String size = sharedPref.getString(SETTING_FONT_SIZE_KEY, null);
		Log.logToSinks("SettingsHelper", ": getFontSizeApp: size=", size);
		return size;
	}

	/**
	 * Retrieves the font size index of application.
	 *
	 * @param context       The context holding the preference.
	 * @return The font size index.
	 */
	public int getFontSizeAppIndex(Context context) {
		Log.logToSinks("SettingsHelper", ": getFontSizeAppIndex");
		int index = 0;
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);

		// Stored size strings are compared, ignoring case, with the resource keys; unmatched or
		// default values give index 0, small 1, large 2 and xlarge 3.
		String size = sharedPref.getString(SETTING_FONT_SIZE_KEY, context.getResources().getString(R.string.font_size_default_key));

		if (size.equalsIgnoreCase(context.getResources().getString(R.string.font_size_small_key))) {
			index = 1;
		} else if(size.equalsIgnoreCase(context.getResources().getString(R.string.font_size_large_key))) {
			index = 2;
		} else if(size.equalsIgnoreCase(context.getResources().getString(R.string.font_size_xlarge_key))) {
			index = 3;
		} else {
			index = 0;
		}

		Log.logToSinks("SettingsHelper", ": getFontSizeAppIndex: size=", size, ", index=", index);
		return index;
	}

	/**
	 * Set the font size of application.
	 *
	 * @param context    The context holding the preference.
	 * @param newValue   The new value of font size.
	 * @return Whether the state of the preference should be updated.
	 */
	public boolean setFontSizeApp(Context context, String newValue) {
		Log.logToSinks("SettingsHelper", ": setFontSizeApp: newValue=", newValue);
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(SETTING_FONT_SIZE_KEY, newValue);
		editor.apply();

		return true;
	}

	/**
	 * Set the chat window floating.
	 *
	 * @param newValue The new value window floating state.
	 * @return Whether the state of the preference should be updated.
	 */
	public boolean setChatFloatingWindow(boolean newValue) {
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(SETTING_CHAT_FLOATING_WINDOW_KEY, newValue);
		editor.apply();
		return true;
	}

	/**
	 * Get the chat window floating state
	 *
	 * @return true/false
	 */
	public static boolean isChatFloatingWindowEnabled(Context context) {

		try {
			boolean defaultValue = context.getResources().getBoolean(R.bool.setting_chat_floating_window_key_default_value);
			SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
			boolean resultvalue = sharedPref.getBoolean(SETTING_CHAT_FLOATING_WINDOW_KEY, defaultValue);

			boolean result = false;
			// The stored preference is honoured only while the overlay permission is granted, so
			// this returns false when the permission is revoked, even if the preference is on.
			if (resultvalue && UiCommons.isSystemAlertPermissionGranted(context)) {
				result = true;
			}

			Log.logToSinks("SettingsHelper: getChatFloatingWindowPreference: " + "value=" + result);
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Set the wake up screen setting.
	 *
	 * @param newValue The new value for waking up the screen.
	 * @return Whether the state of the preference should be updated.
	 */
	public boolean setWakeUpScreen(boolean newValue) {
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(SettingsChatFileShareActivity.chatWakeUpKey, newValue);
		editor.apply();
		return true;
	}

	/**
	 * Get the wake up screen setting
	 *
	 * @return true/false
	 */
	public static boolean isWakeUpScreen(Context context) {

		try {
			SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
			boolean result = sharedPref.getBoolean(SettingsChatFileShareActivity.chatWakeUpKey, false);

			Log.logToSinks("SettingsHelper: " + "isWakeUpScreenPreference: " + "value=" + result);
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.logToSinks("SettingsHelper: " + "isWakeUpScreenPreference: " + "value=" + false);
			return false;
		}
	}

	/**
	 * Set the order for sorting contacts
	 *
	 * @param newValue The new value for order of contact.
	 * @return Whether the state of the preference should be updated.
	 */
	public boolean setSortByLastName(boolean newValue) {
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(SettingsCustomiseJoynAppActivity.sortLastNameKey, newValue);
		editor.apply();
		return true;
	}

	/**
	 * Get the Order of the contacts
	 *
	 * @return true/false
	 */
	public static boolean isSortByLastName(Context context) {

		try {
			SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
			boolean result = sharedPref.getBoolean(SettingsCustomiseJoynAppActivity.sortLastNameKey, false);

			Log.logToSinks("SettingsHelper: " + "isSortByLastNamePreference: " + "value=" + result);
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.logToSinks("SettingsHelper: " + "isSortByLastNamePreference: " + "value=" + false);
			return false;
		}
	}

	/**
	 * Returns true if in app audio recorder is enabled.
	 *  
	 * @return AUDIO_RECORDER preference
	 */
	public static boolean isAudioRecorderEnabled(Context context)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("SETTING_CHAT_FILE_SHARE_AUDIO_RECORDER_KEY", true);
	}

	/**
	 * Returns true if in app video recorder is enabled.
	 *  
	 * @return VIDEO_RECORDER preference
	 */
	public static boolean isVideoRecorderEnabled(Context context)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("SETTING_CHAT_FILE_SHARE_VIDEO_RECORDER_KEY", true);
	}

	/**
	 * Returns true if in app video viewer is enabled.
	 *  
	 * @return VIDEO_VIEWER preference
	 */
	public static boolean isVideoViewerEnabled(Context context)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("SETTING_CHAT_FILE_SHARE_VIDEO_VIEWER_KEY", false);
	}

	/**
	 * Returns true if in app images viewer is enabled.
	 *  
	 * @return IMAGES_VIEWER preference
	 */
	public static boolean isImageViewerEnabled(Context context)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("SETTING_CHAT_FILE_SHARE_IMAGE_VIEWER_KEY",true);
	}



	/**
	 * Set the change font
	 *
	 * @param newValue The new value for change font.
	 * @return Whether the state of the preference should be updated.
	 */
	public boolean setChangeFontSetting(String newValue) {
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(SETTING_CHANGE_FONT_KEY, newValue);
		editor.apply();
		return true;
	}

	/**
	 * On/Off in app audio recorder.
	 * 
	 * @param b boolean
	 * @return boolean
	 */
	public boolean setAudioRecorderEnabled(boolean b)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("SETTING_CHAT_FILE_SHARE_AUDIO_RECORDER_KEY", b);
		editor.apply();

		return true;
	}

	/**
	 * On/Off in app video recorder.
	 * 
	 * @param b boolean
	 * @return boolean
	 */
	public boolean setVideoRecorderEnabled(boolean b)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("SETTING_CHAT_FILE_SHARE_VIDEO_RECORDER_KEY", b);
		editor.apply();

		return true;
	}

	/**
	 * On/Off video viewer.
	 * 
	 * @param b boolean
	 * @return boolean
	 */
	
	public boolean setVideoViewerEnabled(boolean b)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("SETTING_CHAT_FILE_SHARE_VIDEO_VIEWER_KEY", b);
		editor.apply();

		return true;
	}

	/**
	 * On/Off image viewer.
	 * 
	 * @param b boolean
	 * @return boolean
	 */
	
	public boolean setImageViewerEnabled(boolean b)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("SETTING_CHAT_FILE_SHARE_IMAGE_VIEWER_KEY", b);
		editor.apply();

		return true;
	}


	/**
	 * Set the user auto accept
	 * 
	 * @param b auto accept state
	 * @return Whether the state of the preference should be updated.
	 */
	public boolean setUserAutoAccept(boolean b)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("SETTING_CHAT_FILE_SHARE_USER_AUTO_ACCEPT_KEY", b);
		editor.apply();

		return true;
	}

	/**
	 * Set the user auto accept size limit
	 * 
	 * @param i size
	 * @return Whether the state of the preference should be updated.
	 */
	public boolean setUserAutoAcceptSize(int i)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("SETTING_CHAT_FILE_SHARE_USER_AUTO_ACCEPT_SIZE_KEY", i);
		// The size is written both to the local preferences file and through
		// PreferencesController, and the two must stay in step; the local edit is applied only
		// after the controller write.
		PreferencesController.setPreference(context, "USER_PREF_AUTO_ACCEPT_FT_SIZE", i);
		editor.apply();

		return true;
	}

	/**
	 * Set the user auto accept on roaming
	 * 
	 * @param b The new value for auto accept on roaming.
	 * @return Whether the state of the preference should be updated.
	 */
	public boolean setUserAutoAcceptOnRoaming(boolean b)
	{

		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("SETTING_CHAT_FILE_SHARE_USER_AUTO_ACCEPT_ON_ROAMING_KEY", b);
		// As with the size, the roaming flag is mirrored in PreferencesController.
		PreferencesController.setPreference(context, "USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT", b);
		editor.apply();

		return true;
	}

	/**
	 * set the US map
	 * 
	 * @param i
	 * @return boolean
	 */
	public boolean setShowUsMap(int i)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("SETTING_CHAT_FILE_SHARE_SHOW_US_MAP_KEY", i);
		editor.apply();
		// The screen's summary and the location map read the hours from the screen's own store.
		context.getSharedPreferences("SettingsChatFileShareActivity", Context.MODE_PRIVATE).edit().putInt("SETTING_CHAT_FILE_SHARE_SHOW_US_MAP_KEY", i).apply();

		return true;
	}

	public void setReadIncomingMsgAloud(boolean enabled) {
		// This uses the tracked global context rather than this helper's activity, so it works
		// without the activity, but it depends on ActivityTracker having a context.
		PreferencesController.setPreference(ActivityTracker.getContext(), "USER_PREF_READ_INCOMING_MSG_ALOUT_ENABLED", enabled);
		Log.logToSinks("SettingsHelper", " readMsgALoud.isChecked()=", enabled);
	}
	
	public boolean isReadIncomingMsgAloudEnabled() {
		return PreferencesController.isReadIncomingMsgALoudEnabled(ActivityTracker.getContext());
	}

	public void setImdnEnabled (boolean enabled) {
		if(enabled) {
			UserPreferencesHandler.updateSetting(context.getContentResolver(), "IMDN_ENABLED", "1");			
		}else {
			UserPreferencesHandler.updateSetting(context.getContentResolver(), "IMDN_ENABLED", "0");
		}
	}	
	
	public void setSendFtThumbnail(boolean sendFtThumbnailState) {
		String value = sendFtThumbnailState ? "true" : "false";
		// When the thumbnail setting is locked by configuration, the call does nothing, even in
		// the local portal settings.
		if(!BeamApp.getOblafenConfig().ftThumbnailSettingLocked) {
			PortalSettings.getInstance().set("RCS_SEND_FT_THUMBNAIL", value);
			PortalSettings.getInstance().save();
			// The live client is updated only if it already exists; a client created later must
			// read the saved portal setting instead.
			if (OblafenController.isClientCreated()) {
				OblafenController.getInstance().setSetting("RCS_SEND_FT_THUMBNAIL", value);
			}

		}
	}

	/**
	 * Set the old chat messages
	 *
	 * @param isEnabled the new value for reading old messages
	 * @return Whether the state of the preference should be updated.
	 */
	public boolean setOldChatMessages(boolean isEnabled)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("SETTING_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY", isEnabled);
		// Group chats are trimmed by PreferencesController.isDeleteOldMessage, which reads this key.
		PreferencesController.setPreference(context, "USER_PREF_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY", isEnabled);
		editor.apply();

		return true;
	}

	/**
	 * Set the chat message limit.
	 *
	 * @param limit The new value for limit of chat message
	 * @return Whether the state of the preference should be updated.
	 */
	public  boolean setChatMessageLimit(int limit) {

		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("SETTING_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY", limit);
		editor.apply();

		return true;
	}

	/**
	 * Get the chat message limit.
	 */
	public static int getChatMessageLimit(Context context, int defaultValue) {
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		return sharedPref.getInt("SETTING_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY", defaultValue);
	}

	public void setSendSmsDeliveryReport(boolean sendSmsDeliveryReport) {
		PreferencesController.setPreference(context, "USER_PREF_SEND_SMS_DELIVERY_REPORT", sendSmsDeliveryReport);
	}

	public void setAutoAcceptFt(boolean autoAcceptFt) {
		PreferencesController.setPreference(context, "USER_PREF_AUTO_ACCEPT_FT", autoAcceptFt);
	}

	public void setAutoAcceptOnRoamingFt(boolean autoAcceptOnRoamingFt) {
		PreferencesController.setPreference(context, "USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT", autoAcceptOnRoamingFt);
	}

	public void setCallVibration(boolean isOn) {
		Log.log("SettingsHelper",": setCallVibration: isOn=", isOn);
		PreferencesController.setPreference(context, "USER_PREF_CALL_VIBRATION", isOn);	
	}

	public static boolean isCallVibration(Context context) {
		boolean vibrate = PreferencesController.getBooleanPreference(context, "USER_PREF_CALL_VIBRATION", true);
		Log.log("SettingsHelper",": isCallVibration: vibrate=", vibrate);
		return vibrate;
	}

	public void setSingleChatVibration(boolean isOn) {
		Log.log("SettingsHelper",": setSingleChatVibration: isOn=", isOn);
		PreferencesController.setPreference(context, "USER_PREF_SINGLE_CHAT_VIBRATION", isOn);	
	}

	public static boolean isSingleChatVibration(Context context) {
		boolean vibrate = PreferencesController.getBooleanPreference(context, "USER_PREF_SINGLE_CHAT_VIBRATION", true);
		Log.log("SettingsHelper",": isSingletChatVibration: vibrate=", vibrate);
		return vibrate;
	}

	/**
	 * Turn notification sound on/off.
	 */
	public void setNotificationSound(boolean checked) {
		String notificationSetting;
		if (checked) {
			notificationSetting = "SETTINGS_SOUND_IM_MESSAGES";
		} else {
			notificationSetting = "SETTINGS_MUTE_NOTIFICATION_MESSAGES";
		}
		PortalSettings.getInstance().set("NOTIFICATION_SOUND_SETTINGS", notificationSetting);
		PortalSettings.getInstance().save();
	}

	/**
	 * Set the auto accept FT on mobile data
	 *
	 */
	public void setMobileDataAutoAccept(Set<String> set){
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putStringSet("SETTING_FT_AUTO_ACCEPT_MOBILE_DATA", set);
		editor.apply();
	}

	/**
	 * Get the auto accept FT on mobile data
	 *
	 */
	public Set<String> getMobileDataAutoAccept(){
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		String[] defaultValues = context.getResources().getStringArray(R.array.ft_auto_accept_mobile_data_default_value);
		// The default set is built from resources only when nothing is stored. The returned set
		// comes from SharedPreferences, so callers should copy it before modifying it.
		return sharedPref.getStringSet("SETTING_FT_AUTO_ACCEPT_MOBILE_DATA", new HashSet<String>(Arrays.asList(defaultValues)));
	}

	/**
	 * Set the auto accept FT on Wifi
	 *
	 */
	public void setWifiAutoAccept(Set<String> set){
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putStringSet("SETTING_FT_AUTO_ACCEPT_MOBILE_WIFI", set);
		editor.apply();
	}

	/**
	 * Get the auto accept FT on Wifi
	 *
	 */
	public Set<String> getWifiAutoAccept(){
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		String[] defaultValues = context.getResources().getStringArray(R.array.ft_auto_accept_wifi_default_value);
		return sharedPref.getStringSet("SETTING_FT_AUTO_ACCEPT_MOBILE_WIFI", new HashSet<String>(Arrays.asList(defaultValues)));
	}

	/**
	 * Set the auto accept FT on roaming
	 *
	 */
	public void setRoamingAutoAccept(Set<String> set){
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putStringSet("SETTING_FT_AUTO_ACCEPT_ROAMING"	, set);
		editor.apply();
	}
	/**
	 * Set native enriched Call **/                                                 
	public void setNativeDialerEnrichedCall(boolean isOn) {
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("SETTING_NATIVE_DIALER_ENRICHED_CALL_KEY", isOn);
		editor.apply();
	}

	/**
	 * Get the auto accept FT on roaming
	 *
	 */
	public Set<String> getRoamingAutoAccept(){
		SharedPreferences sharedPref = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		String[] defaultValues = context.getResources().getStringArray(R.array.ft_auto_accept_while_roaming_default_value);
		return sharedPref.getStringSet("SETTING_FT_AUTO_ACCEPT_ROAMING", new HashSet<String>(Arrays.asList(defaultValues)));
	}


	/**
	 * This method is use to set Otp Phone Number
	 *
	 */
	public static void setOtpPhoneNumber(Context context, String phoneNumber) {
		SharedPreferences _sharedPreferences = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putString("SETTING_SIGN_IN_OTP_PHONE_NUMBER", phoneNumber);
		Log.log("SettingsHelper", " iStep2 setOtpPhoneNumber: editor=", editor.toString());
		editor.apply();
	}

	/**
	 * This method is use to get Otp Phone Number
	 *
	 */
	public static String getOtpPhoneNumber(Context context)
	{
		SharedPreferences _sharedPreferences = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		return _sharedPreferences.getString("SETTING_SIGN_IN_OTP_PHONE_NUMBER", null);
	}

	/**
	 * This method is use to set Otp Country Index
	 *
	 */
	public static void setOtpCountryIndex(Context context, int spinnerSelectedIndex) {
		SharedPreferences _sharedPreferences = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putInt("SETTING_SIGN_IN_OTP_COUNTRY_INDEX", spinnerSelectedIndex);
		editor.apply();
	}

	/**
	 * This method is use to get Otp Country Index
	 *
	 */
	public static int getOtpCountryIndex(Context context)
	{
		SharedPreferences _sharedPreferences = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		return _sharedPreferences.getInt("SETTING_SIGN_IN_OTP_COUNTRY_INDEX", 0);
	}

	/**
	 * This method use to check that user can request OTP if he cross limit or not.
	 *
	 */
	public static boolean checkOtpAttemptAllowed(Context context, String userUri, int otpRetryCount, long durationToCompare) {
		SharedPreferences _sharedPreferences = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		// Allowed by default; refused only when the limit is full and no stored attempt has aged
		// past the window.
		boolean requestAllowed = true;//default
		// Attempt history is kept per user as a set of millisecond timestamps strings under
		// "OTP_ATTEMPT_PREFIX-" plus the uri, so each user has an independent limit.
		Set<String> storedTimeStamps = _sharedPreferences.getStringSet("OTP_ATTEMPT_PREFIX-" + userUri, null);
		// Work on a copy: the set returned by SharedPreferences must not be modified
		Set<String> timeStampList = storedTimeStamps == null ? new HashSet<String>() : new HashSet<String>(storedTimeStamps);
		// Below the limit, the request is always allowed and its timestamp is added.
		int listSize = timeStampList.size();
		// At or above the limit, a request is allowed only if some stored attempt is older than
		// durationToCompare; that one slot is recycled with the current time, so the set size
		// stays at otpRetryCount. Example: limit 3, window 60000 ms, stored times all within the
		// last minute, so the request is refused and nothing is written.
		if (listSize >= otpRetryCount) {
			boolean limitReached = true;
			for (String attemptTime : timeStampList) {
				// Each stored entry must parse as a long; a non-numeric entry makes Long.valueOf
				// throw, and this method does not catch it.
				if (Long.valueOf(attemptTime) + durationToCompare < System.currentTimeMillis()) {
					// Removing from the set during the for-each is tolerated only because the loop
					// breaks right after; continuing to iterate would throw a
					// ConcurrentModificationException.
					timeStampList.remove(attemptTime);
					// Two attempts in the same millisecond produce the same string, and the set
					// keeps only one, so the stored count can end up lower than the number of
					// requests.
					timeStampList.add(String.valueOf(System.currentTimeMillis()));
					limitReached = false;
					break;
				}
			}
			// A refused request is not recorded, so refusals do not extend the waiting time.
			if (limitReached) requestAllowed = false;
		} else {
			timeStampList.add(String.valueOf(System.currentTimeMillis()));
		}
		// Only allowed requests are persisted; apply() writes asynchronously, so a second call
		// that follows immediately in the same process still sees the in-memory value.
		if (requestAllowed) {
			SharedPreferences.Editor editor = _sharedPreferences.edit();
			editor.putStringSet("OTP_ATTEMPT_PREFIX-" + userUri, timeStampList);
			editor.apply();
		}
		return requestAllowed;
	}


	/**
	 * Listeners are called in the order they were added, on the caller's thread. A listener that
	 * adds or removes listeners during this loop causes a ConcurrentModificationException.
	 */
	final void notifyListeners() 
	{
		if (listeners == null) 
		{
			return;
		}
		for (RegistrationListener listener : listeners) 
		{
			listener.onRegistrationChanged();
		}
	}

	/**
	 * Add a Registration Listener
	 * 
	 * @param listener Listener
	 */
	public void addListener(RegistrationListener listener) 
	{
		// The list is created lazily, so it stays null until the first listener is added; the same
		// listener added twice is notified twice.
		if (listeners == null) 
		{
			listeners = new ArrayList<RegistrationListener>();
		}
		listeners.add(listener);
	}

	/**
	 * Remove a Registration Listener
	 * 
	 * @param listener Listener
	 */
	public void removeListener(RegistrationListener listener) 
	{
		if (listeners == null) 
		{
			return;
		}
		listeners.remove(listener);
	}


}
