/*
 * Shows a preference screen for appearance, notification sounds and contact sorting, and offers
 * static getters that let other code read the same values from the private "SettingsHelper" store.
 * The ensure helpers copy resource defaults for theme, base theme and bubble style into both the
 * default preference store and "SettingsHelper" when either store lacks the key. onCreate runs
 * them before inflating the XML, so the lists start with a stored value. User edits arrive in
 * onPreferenceChange, which copies values into "SettingsHelper" and raises the static
 * settingsChanged flag that resetSettingsChanged clears. Background photos come back through
 * onActivityResult and are written by saveBackgroundPhoto as a portrait file and a landscape file,
 * and getBackgroundPhotoName picks one by orientation.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.BeamRingtonePickerPerference;
import com.meldevo.beam.views.ListPreferenceCustomised;
import com.meldevo.beam.views.ListPreferenceCustomised.CallBack;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenPreferenceActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.Locale;

import oblafen.config.StackConfig;

/**
 * Settings screen for customising the app's appearance and notifications.
 */
public class SettingsCustomiseJoynAppActivity extends OblafenPreferenceActivity implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	
	/** The title key. */
	public static String titleKey = "TITLE_PREFERENCE_CUSTOMISE_JOYN_APP_KEY";
	
	/** The theme key. */
	public static String themeKey = "SETTING_CHANGE_COLOUR_THEME_KEY";
	
	/** The bubble style key. */
	public static String bubbleStyleKey = "SETTING_CHANGE_BUBBLE_STYLE_KEY";
	
	/** The background photo key. */
	public static String backgroundPhotoKey = "SETTING_SET_BACKGROUND_PHOTO_KEY";
	
	/** The font key. */
	public static String fontKey = "SETTING_CHANGE_FONT_KEY";
	
	/** The font size key. */
	public static String fontSizeKey = "SETTING_FONT_SIZE_KEY";
	
	/** The sound notification key. */
	public static String soundNotificationKey = "SETTING_SOUND_NOTIFICATION_KEY";
	
	/** The im sound notification key. */
	public static String imSoundNotificationKey = "SETTING_IM_SOUND_NOTIFICATION_KEY";
	
	/** The call vibration key. */
	public static String callVibrationKey = "SETTING_CALL_VIBRATION_KEY";
	
	/** The ringtone sound notification key. */
	public static String ringtoneSoundNotificationKey = "SETTING_RINGTONE_SOUND_NOTIFICATION_KEY";
	
	/** The base theme key. */
	public static String baseThemeKey = "SETTING_CHANGE_BASE_THEME_KEY";
	
	/** The language key. */
	public static String languageKey = "SETTING_CHANGE_LANGUAGE_KEY";

	/** The sort last name key. */
	public static String sortLastNameKey = "SETTING_SORT_LAST_NAME_KEY";

	/** The photo file name. */
	static String photoFileName = "beam_picture.png";
	
	/** The land photo file name. */
	private static String landPhotoFileName = "beam_picture_land.png";
	
	/** The background preference. */
	private Preference backgroundPreference;
	
	/** The theme, bubble and font preferences. */
	private ListPreferenceCustomised themePreference, bubblePreference, fontPreference;
	
	/** The IM sound and ringtone preferences. */
	private BeamRingtonePickerPerference imSoundPreference, ringtonePreference;
	
	/** The call vibration preference. */
	private CheckBoxPreference callVibrationPreference;
	
	/** The floating window preference. */
	private CheckBoxPreference floatingWindowPreference;
	
	/** The theme callback. */
	private final CallBack themeCallback = new ThemeCallBack(this);
	
	/** The bubble callback. */
	private final CallBack bubbleCallback = new ThemeRowCallBack(this);

	/** The font callback. */
	private final CallBack fontCallback = new FontRowCallBack(this);
	/** The last photo time. */
	private long lastPhotoTime;
	
	/** The cached photo path. */
	private String cachedPhotoPath;
	
	/** The helper. */
	private ChatSettingsHelper helper;
	
	/** The settings changed. */
	private static boolean settingsChanged;
	
	/**
	 * Launch.
	 *
	 * @param context
	 *            the context
	 */
	public static void launch(Context context) {
		Intent i = new Intent(context, SettingsCustomiseJoynAppActivity.class);
		context.startActivity(i);
	}
	
	/**
	 * Gets the current theme name.
	 *
	 * @param context
	 *            the context
	 * @return the theme name
	 */
	public static String getThemeName(Context context) {
		// Seeding runs first, so on first use the read below returns the resource theme rather
		// than null.
		ensureThemeDefaults(context);
		
		SharedPreferences localSharedPreferences = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		
		return localSharedPreferences.getString(themeKey, null);
	}
	
	/**
	 * Writes R.string.theme into both stores when either store lacks the key, and does nothing
	 * when both hold a value. A value held by only one store is lost: if the default store has
	 * "blue" and "SettingsHelper" is empty, both end up with the resource theme.
	 */
	private static void ensureThemeDefaults(Context context) {
		String themeName = context.getString(R.string.theme);
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences localSharedPreferences = context.getSharedPreferences("SettingsHelper",
				Context.MODE_PRIVATE);
		
		if (defaultSharedPreferences.getString(themeKey, null) == null
				|| localSharedPreferences.getString(themeKey, null) == null) {
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			localEditor.putString(themeKey, themeName.toString());
			// apply updates the in-memory map at once and writes to disk later, so a getString
			// right after this call already sees the new value.
			localEditor.apply();
			
			SharedPreferences.Editor defaultEditor = defaultSharedPreferences.edit();
			defaultEditor.putString(themeKey, themeName.toString());
			defaultEditor.apply();
		}
	}
	
	/**
	 * Gets the current base theme name.
	 *
	 * @param context
	 *            the context
	 * @return the theme name
	 */
	public static String getBaseThemeName(Context context) {
		ensureBaseThemeDefaults(context);
		SharedPreferences localSharedPreferences = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		
		return localSharedPreferences.getString(baseThemeKey, null);
	}
	
	/**
	 * Same seeding rule as ensureThemeDefaults, using R.string.mood for the base theme key.
	 */
	private static void ensureBaseThemeDefaults(Context context) {
		String themeName = context.getString(R.string.mood);
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences localSharedPreferences = context.getSharedPreferences("SettingsHelper",
				Context.MODE_PRIVATE);
		
		if (defaultSharedPreferences.getString(baseThemeKey, null) == null
				|| localSharedPreferences.getString(baseThemeKey, null) == null) {
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			localEditor.putString(baseThemeKey, themeName);
			localEditor.apply();
			
			SharedPreferences.Editor defaultEditor = defaultSharedPreferences.edit();
			defaultEditor.putString(baseThemeKey, themeName);
			defaultEditor.apply();
		}
	}
	
	/**
	 * Gets the current font name.
	 *
	 * @param context
	 *            the context
	 * @return the font name
	 */
	public static String getFontName(Context context) {
		// No seeding happens here. When the key was never written, the resource default font is
		// returned but not stored.
		SharedPreferences localSharedPreferences = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		
		return localSharedPreferences.getString(fontKey,
				context.getString(R.string.default_font));
	}
	
	/**
	 * Sets the bubble style.
	 *
	 * @param context
	 *            the context
	 * @param bubbleStyle
	 *            the bubble style
	 */
	public static void setBubbleStyle(Context context, String bubbleStyle) {
		// Writes only the "SettingsHelper" store. The default preference store behind the bubble
		// list is left as it was.
		SharedPreferences localSharedPreferences = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = localSharedPreferences.edit();
		
		e.putString(bubbleStyleKey, bubbleStyle);
		e.apply();
	}
	
	/**
	 * Brings the stored language and the app's resource locale into line. It writes the language
	 * to both stores whenever the early-return check fails.
	 */
	private void ensureLocaleSettings(Context context) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences localSharedPreferences = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		Log.log("Setting : ", " defaultSharedPreferences = ",
				defaultSharedPreferences.getString(languageKey, null));
		Log.log("Setting : ", " localSharedPreferences = ",
				localSharedPreferences.getString(languageKey, null));
		Log.log("Setting : ", " Locale.getDefault().getLanguage() = ", Locale.getDefault().getLanguage());

		// Skips the work only when both stores have a language entry and it matches the current
		// default language. For example, a stored "fr" with a default of "fr" returns here, while
		// a stored "fr" with a default of "en" falls through and applies "fr" again.
		if(defaultSharedPreferences.getString(languageKey, "") != ""
				&& localSharedPreferences.getString(languageKey, null) != null &&
				Locale.getDefault().getLanguage().equalsIgnoreCase(defaultSharedPreferences.getString(languageKey, ""))){
			return;
		}
		Log.log("Setting : ","SetSharePref");
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		SharedPreferences.Editor defaultEditor = defaultSharedPreferences.edit();

		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The locale applied comes from the stored preference, with the current default language
		// used only when none is stored. The same language is written back to both stores.
		String language = Locale.getDefault().getLanguage();
		Log.log("Setting : ", Locale.getDefault().getDisplayLanguage());
		Log.log("Setting : ", Locale.getDefault().getLanguage());
		Log.log("Setting : ", Locale.getDefault().getDisplayName());
		language = PreferencesController.getPreference(context , SettingsCustomiseJoynAppActivity.languageKey, language);
		// Only the resource configuration changes here. Unlike the language branch of
		// onPreferenceChange, Locale.setDefault is not called, so the JVM default locale stays as
		// it was.
		conf.locale = new Locale(language);
		res.updateConfiguration(conf, dm);
		localEditor.putString(languageKey, language);
		defaultEditor.putString(languageKey, language);

		localEditor.apply();
		defaultEditor.apply();
		
	}
	
	/**
	 * Same seeding rule as the theme helpers, using R.string.bubble. The resource string is read
	 * only when seeding is needed.
	 */
	private static void ensureBubbleDefaults(Context context) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences localSharedPreferences = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		
		if (defaultSharedPreferences.getString(bubbleStyleKey, null) == null
				|| localSharedPreferences.getString(bubbleStyleKey, null) == null) {
			String bubbleStyle = context.getString(R.string.bubble);
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			localEditor.putString(bubbleStyleKey, bubbleStyle);
			localEditor.apply();
			
			SharedPreferences.Editor defaultEditor = defaultSharedPreferences.edit();
			defaultEditor.putString(bubbleStyleKey, bubbleStyle);
			defaultEditor.apply();
		}
	}
	
	/**
	 * Gets the background photo name.
	 *
	 * @param context
	 *            the context
	 * @return the background photo name
	 */
	public static String getBackgroundPhotoName(Context context) {
		// Any orientation other than portrait, including undefined or square, selects the
		// landscape file.
		Configuration config = context.getResources().getConfiguration();
		
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			return photoFileName;
		} else {
			return landPhotoFileName;
		}
	}
	
	/**
	 * Checks if is background photo enabled.
	 *
	 * @param context
	 *            the context
	 * @return true, if is background photo enabled
	 */
	public static boolean isBackgroundPhotoEnabled(Context context) {
		SharedPreferences localSharedPreferences = context.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		
		// Returns true when the flag has never been written.
		return localSharedPreferences.getBoolean(backgroundPhotoKey, true);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.portal.android.OblafenPreferenceActivity#onCreate(android.os
	 * .Bundle)
	 */
	@Override
	public void onCreate(Bundle icicle) {
		// The theme is set before super.onCreate so it applies to the views created during setup.
		setTheme(R.style.SettingsTheme);
		
		super.onCreate(icicle);
		
		// Seeding comes before addPreferencesFromResource so the list preferences find stored
		// values in the default store when they are inflated. The language step also adjusts the
		// resource locale before the titles are read.
		ensureBaseThemeDefaults(this);
		ensureThemeDefaults(this);
		ensureBubbleDefaults(this);
		ensureLocaleSettings(this);
		addPreferencesFromResource(R.xml.preferences_customise_joyn_app);
		
		// The helper is used later by the click and change handlers for the floating window and
		// last-name sorting.
		helper = new ChatSettingsHelper(this);
		
		// The config can be null, and both config checks below guard against that.
		StackConfig config = BeamApp.getOblafenConfig();
		
		PreferenceScreen homeScreen = (PreferenceScreen) findPreference(titleKey);
		
		// The casts assume the XML declares each key with this preference type. A missing key or a
		// different type makes onCreate fail.
		imSoundPreference = (BeamRingtonePickerPerference) findPreference(imSoundNotificationKey);
		imSoundPreference.initFromActivity(this);
		
		ringtonePreference = (BeamRingtonePickerPerference) findPreference(ringtoneSoundNotificationKey);
		// The custom ringtone entry stays on the screen only when the app enables custom
		// ringtones.
		if (BeamApp.getInstance().customRingtoneEnabled) {
			ringtonePreference.enableCustomRingtone(this);
		} else {
			homeScreen.removePreference(ringtonePreference);
		}
		
		callVibrationPreference = (CheckBoxPreference) findPreference(callVibrationKey);
		homeScreen.removePreference(callVibrationPreference);
		floatingWindowPreference = (CheckBoxPreference) findPreference(ChatSettingsHelper.SETTING_CHAT_FLOATING_WINDOW_KEY);
		// The boolean resource decides whether the option is shown at all, not only its default
		// state. The checked state is read from ChatSettingsHelper rather than from the preference's
		// own storage.
		if (getContext().getResources().getBoolean(R.bool.setting_chat_floating_window_key_default_value)) {
			floatingWindowPreference.setOnPreferenceClickListener(this);
			floatingWindowPreference.setChecked(ChatSettingsHelper.isChatFloatingWindowEnabled(this.getContext()));
		} else {
			homeScreen.removePreference(floatingWindowPreference);
		}
		
		themePreference = (ListPreferenceCustomised) findPreference(themeKey);
		themePreference.setOnPreferenceChangeListener(this);
		themePreference.setOnPreferenceClickListener(this);
		themePreference.setCallBack(themeCallback);
		homeScreen.removePreference(themePreference);
		if (config != null && config.disableThemeSettings) {
			homeScreen.removePreference(themePreference);
		}
		
		backgroundPreference = findPreference(backgroundPhotoKey);
		backgroundPreference.setOnPreferenceChangeListener(this);
		backgroundPreference.setOnPreferenceClickListener(this);
		// The background entry is wired first and then hidden if the app disables background
		// photos.
		if (BeamApp.getInstance().backgroundPhotoDisabled) {
			homeScreen.removePreference(backgroundPreference);
		}
		
		bubblePreference = (ListPreferenceCustomised) findPreference(bubbleStyleKey);
		bubblePreference.setOnPreferenceClickListener(this);
		bubblePreference.setOnPreferenceChangeListener(this);
		bubblePreference.setCallBack(bubbleCallback);
		homeScreen.removePreference(bubblePreference);
		
		fontPreference = (ListPreferenceCustomised) findPreference(fontKey);
		fontPreference.setOnPreferenceClickListener(this);
		fontPreference.setOnPreferenceChangeListener(this);
		fontPreference.setCallBack(fontCallback);
		fontPreference.setOnPreferenceChangeListener(this);
		// The list's value is synced from the ChatSettingsHelper store, since that store is the one
		// other code reads.
		fontPreference.setValue(getFontName(this));
		// Sorting and font size get only a change listener. Their changes are handled in
		// onPreferenceChange.
		Preference pref = findPreference(sortLastNameKey);
		pref.setOnPreferenceChangeListener(this);

		pref = findPreference(fontSizeKey);
		pref.setOnPreferenceChangeListener(this);

		// For the "res_beam" skin the theme list is disabled rather than removed.
		if (getString(R.string.skin).equals("res_beam")) {
			themePreference.setEnabled(false);
		}

		if (config != null && config.disableThemeSettings) {
			/* remove colour theme / bubble style only */
			homeScreen.removePreference(themePreference);
			homeScreen.removePreference(bubblePreference);
		}
		
		// The action bar styling is wrapped so that any failure is only printed and the screen
		// still opens.
		try {
			if (getActionBar() != null) {
				this.getActionBar().setTitle(this.getString(R.string.beam_settings_customise_joyn_title));
				this.getActionBar().setDisplayHomeAsUpEnabled(true);
				this.getActionBar().setBackgroundDrawable(
						this.getResources().getDrawable(R.drawable.bg_skin_color_2));
				this.getActionBar().setIcon(null);
				this.getActionBar().setDisplayUseLogoEnabled(false);
				this.getWindow().setBackgroundDrawableResource(R.color.settings_background);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Any exception from the refresh is printed, so resuming never fails because of it.
		try {
			refreshNotificationSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void refreshNotificationSettings() {
		// Reads the notification sound setting when PortalSettings is available. The returned
		// value is not used here.
		if (PortalSettings.getInstance() != null) {
			PortalSettings.getInstance().get("NOTIFICATION_SOUND_SETTINGS");
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick
	 * (android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returns false for the list and sound entries. Only the background entry reports the
		// click as handled, after opening its own dialog.
		if (preference.getKey().equals(SettingsCustomiseJoynAppActivity.themeKey)
				|| preference.getKey().equals(SettingsCustomiseJoynAppActivity.bubbleStyleKey)
				|| preference.getKey().equals(SettingsCustomiseJoynAppActivity.fontKey)
				|| preference.getKey().equals(SettingsCustomiseJoynAppActivity.fontSizeKey)
				|| preference.getKey().equals(SettingsCustomiseJoynAppActivity.imSoundNotificationKey)) {
			return false;
		} else if (preference.getKey().equals(SettingsCustomiseJoynAppActivity.backgroundPhotoKey)) {
			showBackgroundDialog();
			
			return true;
		} else if (preference.getKey().equals(callVibrationKey)) {
			// The vibration choice is written under a different key, through
			// PreferencesController, not under callVibrationKey.
			PreferencesController.setPreference(this, "USER_PREF_CALL_VIBRATION",
					callVibrationPreference.isChecked());
			return false;
		} else if (preference.getKey().equals(ChatSettingsHelper.SETTING_CHAT_FLOATING_WINDOW_KEY)) {
			// The new checked state is read here because CheckBoxPreference toggles itself before
			// the click listener is called. This branch then falls through to return false.
			helper.setChatFloatingWindow(floatingWindowPreference.isChecked());
		}
		
		return false;
	}
	
	/**
	 * Reset settings changed.
	 */
	public static void resetSettingsChanged() {
		// The flag is static, so it is shared by all instances and lasts for the life of the
		// process until reset.
		settingsChanged = false;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange
	 * (android.preference.Preference, java.lang.Object)
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Every branch except the background one returns true, so the preference also saves the
		// new value in its own store. For example, picking font "X" puts "X" under fontKey in
		// "SettingsHelper" and in the list's own storage.
		SharedPreferences localPreferences = this.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor localPreferencesEditor = localPreferences.edit();
		
		if (preference.getKey().equals(SettingsCustomiseJoynAppActivity.baseThemeKey)) {
			localPreferencesEditor.putString(SettingsCustomiseJoynAppActivity.baseThemeKey,
					(String) newValue);
			settingsChanged = true;
		} else if (preference.getKey().equals(SettingsCustomiseJoynAppActivity.themeKey)) {
			localPreferencesEditor.putString(SettingsCustomiseJoynAppActivity.themeKey, (String) newValue);
			settingsChanged = true;
			
			// A theme change also changes the chat bubble style through ThemeWrapper.
			ThemeWrapper.updateChatBubbleStyle(this, (String) newValue);
		} else if (preference.getKey().equals(SettingsCustomiseJoynAppActivity.bubbleStyleKey)) {
			// A bubble change is stored but does not set settingsChanged.
			localPreferencesEditor.putString(SettingsCustomiseJoynAppActivity.bubbleStyleKey,
					(String) newValue);
		} else if (preference.getKey().equals(SettingsCustomiseJoynAppActivity.backgroundPhotoKey)) {
			// Returning false here rejects the change before anything is applied, so the
			// background flag changes only through setBackgroundPhotoEnabled.
			return false;
		} else if (preference.getKey().equals(SettingsCustomiseJoynAppActivity.fontKey)) {
			localPreferencesEditor.putString(SettingsCustomiseJoynAppActivity.fontKey, (String) newValue);
			settingsChanged = true;
		} else if (preference.getKey().equals(SettingsCustomiseJoynAppActivity.fontSizeKey)) {
			localPreferencesEditor.putString(SettingsCustomiseJoynAppActivity.fontSizeKey, (String) newValue);
			settingsChanged = true;
		} else if (preference.getKey().equals(SettingsCustomiseJoynAppActivity.imSoundNotificationKey)) {
			// Nothing to store for the IM sound preference.
			
		} else if (preference.getKey().equals(SettingsCustomiseJoynAppActivity.languageKey)) {

			String language_code = (String)newValue;
			Log.logToSinks("SettingsCustomizeJoynAppActivity: onLanguage changed: language_code=",language_code);
			// Sets both the process-wide default locale and the app resources. For example, "EN"
			// becomes locale "en". A null code changes nothing, but the method still returns true.
			if (language_code != null) {
				Resources res = getApplicationContext().getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				conf.locale = new Locale(language_code.toLowerCase());
				Locale.setDefault(conf.locale);
				res.updateConfiguration(conf, dm);
				settingsChanged = true;
			}
		}else if (preference.getKey().equals(SettingsCustomiseJoynAppActivity.sortLastNameKey)) {
			
			// The new value is cast to Boolean, which assumes a two-state preference. The task id
			// holder in BeamApp is cleared after the helper stores the choice.
			helper.setSortByLastName((Boolean)newValue);
			BeamApp.getInstance().getTaskIdHolder().clear();
		}
		// Branches that put nothing, such as the IM sound branch, apply an empty edit.
		localPreferencesEditor.apply();
		
		return true;
	}
	
	/**
	 * Show background dialog.
	 */
	
	private void showBackgroundDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(DialogHelper.buildTitleSpannableFromResources(this,
				R.string.settings_customise_joyn_set_background_title, 0));
		// The option list comes from R.array.list_background_option, and the listener receives
		// this activity to act on the choice.
		dialogBuilder.setItems(R.array.list_background_option, new CustomiseDialogClickListener(this));
		
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	/**
	 * Load settings state.
	 */
	final void loadSettingsState() {
		// The newest image id is recorded before the capture starts so that onActivityResult can
		// tell whether a newer image appeared. The path returned by startTakePictureActivity is
		// kept as a fallback.
		lastPhotoTime = ActivityTracker.getLatestImageId(getContentResolver());
		cachedPhotoPath = UiCommons.startTakePictureActivity(this, false);
	}
	
	/**
	 * Sets the background photo enabled.
	 *
	 * @param enabled
	 *            the new background photo enabled
	 */
	static void setBackgroundPhotoEnabled(SettingsCustomiseJoynAppActivity activity, boolean enabled) {
		activity.setBackgroundPhotoEnabled(enabled);
	}

	static void pickImage(SettingsCustomiseJoynAppActivity activity, String type) {
		activity.pickImage(type);
	}

	private void setBackgroundPhotoEnabled(boolean enabled) {
		SharedPreferences localPreferences = this.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
		SharedPreferences.Editor localPreferencesEditor = localPreferences.edit();
		
		localPreferencesEditor.putBoolean(SettingsCustomiseJoynAppActivity.backgroundPhotoKey, enabled);
		localPreferencesEditor.apply();
		// Every write to the background flag also marks the settings as changed.
		settingsChanged = true;
	}
	
	/**
	 * Pick image.
	 *
	 * @param type
	 *            the type
	 */
	private void pickImage(String type) {
		try {
			
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(type);
			// Request code 1 matches the first branch of onActivityResult. A failure to start the
			// picker, such as no app handling ACTION_PICK, is printed and ignored.
			startActivityForResult(intent, 1);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 1 is the picker started by pickImage. Any non-OK result writes true to the
		// background flag.
		if (1 == requestCode) {
			if (resultCode == RESULT_OK) {
				// A missing Uri, a failed lookup or a failed save is logged here, and the flag
				// write below is then skipped.
				try {
					Uri imageUri = data.getData();
					Log.log("FileTransferActivity: selected URI = ", imageUri);
					String filePath = getPathFromUri(this, imageUri);
					Log.log("FileTransferActivity: selected path = ", filePath);
					saveBackgroundPhoto(filePath);
					setBackgroundPhotoEnabled(false);
				} catch (Exception e) {
					Log.logError(e, "FileTransferActivity: failed to handle selected file");
				}
			} else {
				setBackgroundPhotoEnabled(true);
			}
		} else if (requestCode == 9988) {
			if (resultCode == RESULT_OK) {
				String path = null;
				try {
					long l = ActivityTracker.getLatestImageId(getContentResolver());
					// Only an image id newer than lastPhotoTime counts. For example, with
					// lastPhotoTime 120, a latest id of 121 uses that image's path, while a latest
					// id of 120 falls back to cachedPhotoPath if it is non-empty, or shows the
					// capture error toast otherwise.
					if (l > lastPhotoTime) {
						path = ActivityTracker.getImagePath(getContentResolver(), l);
					}
					Log.log("FileTransferActivity: most recent photo path: ", path);
					
					if (path == null && !TextUtils.isEmpty(cachedPhotoPath)) {
						saveBackgroundPhoto(cachedPhotoPath);
						setBackgroundPhotoEnabled(false);
					} else if (path != null) {
						saveBackgroundPhoto(path);
						setBackgroundPhotoEnabled(false);
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								getString(R.string.avatar_capture_error), Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				setBackgroundPhotoEnabled(true);
			}
		}
	}
	
	/**
	 * Gets the path from uri.
	 *
	 * @param context
	 *            the context
	 * @param uri
	 *            the uri
	 * @return the path from uri
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		// Reads the DATA column of the first row only. A null cursor or an empty result makes the
		// calls inside the try throw, and the finally block closes the cursor whenever one was
		// returned.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		
		try {
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(projection[0]);
			
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Save background photo.
	 *
	 * @param filePath
	 *            the file path
	 */
	private void saveBackgroundPhoto(String filePath) {
		// Both files are sized from the current display, with the sides swapped for landscape. If
		// the display reports 1080 wide by 1920 high, the portrait file is saved at 1080×1920 and
		// the landscape file at 1920×1080.
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		ActivityTracker.saveResizedBitmap(this, filePath, photoFileName, width, height);
		ActivityTracker.saveResizedBitmap(this, filePath, landPhotoFileName, height, width);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation finishes the screen, and the item is still passed to the superclass
		// afterwards.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
