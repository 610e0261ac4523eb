/*
 * Stores and reads app preferences for a phone and messaging client. Values go to one of three
 * stores: the shared preferences file named by SHARED_PREF_NAME, the UserPreferencesHandler
 * settings store (picked by passing fromSettings as true), or a separate file called
 * "SettingsHelper". Every read and write of the first store goes through getPrefs. getPrefs first
 * clears the platform's static shared-preferences cache by reflection, so each access reloads the
 * file. The public static accessors are synchronized on the class, so calls from several threads
 * run one at a time within a process. The typed helpers near the end pair each key constant with
 * its default and, in some cases, turn the stored value into a richer result.
 */
package com.meldevo.oblafen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.meldevo.beam.ForwardAction;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oblafen.config.UserPreferencesHandler;

/**
 * Controller Used for setting/getting preferences
 *
 */
public class PreferencesController {

	/**
	 * Log tag passed to Log.log by getPreference, setUpdateRequired and isUpgradeRequired; the
	 * other log calls go through Log.logToSinks with their own literal prefixes.
	 */
	public static final String TAG = "PreferencesController";

	public static final String SHOW_REG_INFO_POP_UP_ON_RESUME = "SHOW_REG_INFO_POP_UP_ON_RESUME";

	public static final String IS_CALL_HISTORY_SYNCING = "IS_CALL_HISTORY_SYNCING";

	public static final String IS_MESSAGE_HISTORY_SYNCING = "IS_MESSAGE_HISTORY_SYNCING";

	public static final String LAST_SIGN_IN_PHONE_NUMBER = "LAST_SIGN_IN_PHONE_NUMBER";

	public static final String LAST_SIGN_IN_NAME = "LAST_SIGN_IN_NAME";

	/**
	 * Keys starting with HIDDEN_ are written and read by the code like any other key; nothing in
	 * this class treats them differently.
	 */
	public static final String HIDDEN_SIM_CARD_IMSI = "HIDDEN_SIM_CARD_IMSI";

	public static final String HIDDEN_PREF_KEEP_COOKIES = "HIDDEN_PREF_KEEP_COOKIES";

	public static final String HIDDEN_CLEAR_PROV_DATA = "HIDDEN_CLEAR_PROV_DATA";

	public static final String HIDDEN_PREF_UPGRADE_VERSION_CODE = "HIDDEN_PREF_UPGRADE_VERSION_CODE";

	public static final String HIDDEN_LAST_USED_PCAP_FILE = "HIDDEN_LAST_USED_PCAP_FILE";

	public static final String HIDDEN_PREF_LAST_KNOWN_LOCAL_URI = "HIDDEN_PREF_LAST_KNOWN_LOCAL_URI";

	public static final String HIDDEN_LAST_PUBLISH_TIMESTAMP = "HIDDEN_LAST_PUBLISH_TIMESTAMP";

	public static final String HIDDEN_IS_OUT_THE_BOX_OPEN = "HIDDEN_IS_OUT_THE_BOX_OPEN";

	public static final String TWEAK_CAPTURE_PHOTO_PATH = "TWEAK_CAPTURE_PHOTO_PATH";

	public static final String TWEAK_HTC_M8_CAPTURE_PHOTO_PATH = "TWEAK_HTC_M8_CAPTURE_PHOTO_PATH";

	public static final String VIDEO_CALL_SESSION_ID = "VIDEO_CALL_SESSION_ID";

	public static final String VIDEO_CALL_SPEAKER_ON = "VIDEO_CALL_SPEAKER_ON";

	public static final String USER_PREF_LOCATION_PUBLISHED_PLACE = "USER_PREF_LOCATION_PUBLISHED_PLACE";

	public static final String USER_PREF_LOCATION_PUBLISHED_LAT = "USER_PREF_LOCATION_PUBLISHED_LAT";

	public static final String USER_PREF_LOCATION_PUBLISHED_LONG = "USER_PREF_LOCATION_PUBLISHED_LONG";

	public static final String USER_PREF_VOICE_VIDEO_BEARER = "USER_PREF_VOICE_VIDEO_BEARER";

	/**
	 * Kept as a String because getPreference returns strings; no code here reads the bearer key,
	 * so callers pass this default themselves.
	 */
	public static final String USER_PREF_VOICE_VIDEO_BEARER_DEFAULT = "15";

	public static final String USER_PREF_DISPLAY_NAME = "USER_PREF_DISPLAY_NAME";

	public static final String USER_PREF_CUSTOM_RINGTONE = "USER_PREF_CUSTOM_RINGTONE";

	public static final String USER_PREF_CUSTOM_RINGTONE_AUDIO_PATH = "USER_PREF_CUSTOM_RINGTONE_AUDIO_PATH";

	public static final String USER_PREF_FIRST_IMAP_SYNC = "USER_PREF_FIRST_IMAP_SYNC";

	public static final String USER_PREF_FIRST_CALL_HISTORY_IMAP_SYNC = "USER_PREF_FIRST_CALL_HISTORY_IMAP_SYNC";

	public static final String USER_PREF_PRIVATE_CALL = "USER_PREF_PRIVATE_CALL";

	/**
	 * Holds the same text as VALUE_PRIVATE_CALL_OFF, so a missing private-call setting reads as
	 * the off state.
	 */
	public static final String USER_PREF_PRIVATE_CALL_DEFAULT = "off";

	public static final String SHOULD_REFRESH_CHAT_HISTORY = "SHOULD_REFRESH_CHAT_HISTORY";

	public static final String END_USER_MESSAGE = "END_USER_MESSAGE";

	public static final String MANDATORY_UPDATE_TITLE = "MANDATORY_UPDATE_TITLE";

	public static final String MANDATORY_UPDATE_MESSAGE = "MANDATORY_UPDATE_MESSAGE";

	public static final String CHAT_ENTRY_WAS_DELETED = "CHAT_ENTRY_WAS_DELETED";

	public static final String RCS_CONTACTS_ACS_SYNCED = "RCS_CONTACTS_ACS_SYNCED";

	public static final String SHOW_WARNING_BEFORE_CALL = "SHOW_WARNING_BEFORE_CALL";

	public static final String SHOW_WARNING_BEFORE_CALL_LAST_SHOWN = "SHOW_WARNING_BEFORE_CALL_LAST_SHOWN";

	/**
	 * The private-call setting is stored as one of these three strings, not as a boolean, which is
	 * why it needs getPreference rather than getBooleanPreference.
	 */
	public final static String VALUE_PRIVATE_CALL_NEXT = "next";

	public static final String VALUE_PRIVATE_CALL_OFF = "off";

	public static final String VALUE_PRIVATE_CALL_ON = "on";

	public final static String USER_PREF_SEND_SMS_DELIVERY_REPORT = "USER_PREF_SEND_SMS_DELIVERY_REPORT";

	/**
	 * The stored key text differs from the constant's name; code reading the store directly must
	 * use the string value.
	 */
	public final static String USER_PREF_INCALL_SERVICES_IN_VOIP = "SETTING_INCALL_SERVICES_IN_VOIP_KEY";

	public final static boolean USER_PREF_INCALL_SERVICES_IN_VOIP_DEFAULT_VALUE = false;

	public final static String USER_PREF_PACKETLOSS_ENABLED = "USER_PREF_PACKETLOSS_ENABLED";

	/**
	 * Private, so callers reach it only through isPacketLossSimulationEnabled.
	 */
	private final static boolean USER_PREF_PACKETLOSS_ENABLED_DEFAULT = false;

	public final static String USER_PREF_PACKETLOSS_PATTERN = "USER_PREF_PACKETLOSS_PATTERN";

	public static final String USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG = "USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG";

	public static final boolean USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG_DEFAULT = true;

	public final static String USER_PREF_WIFI_CALLING_ENABLED = "USER_PREF_WIFI_CALLING_ENABLED";

	public static final boolean USER_PREF_WIFI_CALLING_ENABLED_DEFAULT = true;

	public final static String USER_PREF_WIFI_WHITE_LIST_ENABLE = "USER_PREF_WIFI_WHITE_LIST_ENABLE";

	public final static String USER_PREF_WIFI_WHITE_LIST = "USER_PREF_WIFI_WHITE_LIST";

	public final static String USER_PREF_READ_INCOMING_MSG_ALOUT_ENABLED = "USER_PREF_READ_INCOMING_MSG_ALOUT_ENABLED";

	private final static boolean USER_PREF_READ_INCOMING_MSG_ALOUT_ENABLED_DEFAULT = false;

	public final static String USER_PREF_AUDIO_FORCE_WAVEIN_MIC_INPUT = "USER_PREF_AUDIO_FORCE_WAVEIN_MIC_INPUT";

	public final static String USER_PREF_AUTO_ACCEPT_FT = "USER_PREF_AUTO_ACCEPT_FT";

	public final static String USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT = "USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT";

	public final static String USER_PREF_AUTO_ACCEPT_FT_SIZE = "USER_PREF_AUTO_ACCEPT_FT_SIZE";

	public final static String USER_PREF_SHOW_ENABLE_SMS = "USER_PREF_SHOW_ENABLE_SMS";

	public static final String USER_PREF_SHOW_OFFER_COMPRESSION_ACCREDITATION = "USER_PREF_SHOW_OFFER_COMPRESSION_ACCREDITATION";

	/**
	 * Despite the _DEFAULT suffix this is the key itself; the matching default is the _VALUE
	 * constant below it, and isVideoCompressEnabled pairs the two.
	 */
	public final static String USER_PREF_VIDEO_COMPRESS_ENABLED_DEFAULT = "USER_PREF_VIDEO_COMPRESS_ENABLED_DEFAULT";

	public static final boolean USER_PREF_VIDEO_COMPRESS_ENABLED_DEFAULT_VALUE = false;

	public final static String USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT = "USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT";

	public static final boolean USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT_VALUE = true;

	/**
	 * These two keys are not final, so their text can be reassigned at runtime; isDeleteOldMessage
	 * reads whatever the first holds at call time.
	 */
	public static String USER_PREF_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY = "USER_PREF_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY";

	public static String USER_PREF_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY = "USER_PREF_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY";

	public final static String USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY = "USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY";

	public final static String USER_PREF_PRESENCE_STATUS_KEY = "USER_PREF_PRESENCE_STATUS_KEY";

	public final static String USER_PREF_FACEBOOK_USER_ID = "USER_PREF_FACEBOOK_USER_ID";

	public final static String USER_PREF_TOGGLE_PCAP_KEY = "USER_PREF_TOGGLE_PCAP_KEY";

	public final static String USER_PREF_TOGGLE_LOGGING_KEY = "USER_PREF_TOGGLE_LOGGING_KEY";

	public final static String HIDDEN_PREF_LAST_STAT_UPLOAD_TIMESTAMP  = "HIDDEN_PREF_LAST_STAT_UPLOAD_TIMESTAMP";

	public final static String USER_PREF_FEEDBACK_COUNTER = "USER_PREF_FEEDBACK_COUNTER";

	public final static String USER_PREF_FEEDBACK_NO_REMIND = "USER_PREF_FEEDBACK_NO_REMIND";

	public final static String USER_PREF_CALL_FEEDBACK_NO_REMIND = "USER_PREF_CALL_FEEDBACK_NO_REMIND";

	public final static String USER_PREF_FEEDBACK_FIRST_FEEDBACK_INTERVAL_TIME = "USER_PREF_FEEDBACK_FIRST_FEEDBACK_INTERVAL_TIME";

	public final static String USER_PREF_FEEDBACK_DAY_LAST_FEEDBACK = "USER_PREF_FEEDBACK_DAY_LAST_FEEDBACK";

	public final static String USER_PREF_SHOW_STATUS_ICON = "USER_PREF_SHOW_STATUS_ICON";

	public final static String USER_PREF_SHOW_CONTACTS_CURRENT_STATE  = "USER_PREF_SHOW_CONTACTS_CURRENT_STATE";

	public final static String USER_PREF_CALL_VIBRATION  = "USER_PREF_CALL_VIBRATION";

	public final static boolean USER_PREF_CALL_VIBRATION_DEFAULT  = true;

	public final static String USER_PREF_SINGLE_CHAT_VIBRATION  = "USER_PREF_SINGLE_CHAT_VIBRATION";

	public final static boolean USER_PREF_SINGLE_CHAT_VIBRATION_DEFAULT  = true;

	public final static String USER_PREF_FCM_TOKEN  = "USER_PREF_FCM_TOKEN";

	public static final String USER_PREF_SEND_MMS_KEY = "USER_PREF_SEND_MMS_KEY";

	public static final boolean USER_PREF_SHOW_ENABLE_SMS_DEFAULT = true;

	public static final String USER_PREF_FAVORITE_EMOTICONS = "USER_PREF_FAVORITE_EMOTICONS";

	public final static boolean USER_PREF_AUTO_ACCEPT_FT_DEFAULT = true;

	/**
	 * Evaluates to "true", the string form of the file-transfer auto-accept default, for stores
	 * that keep text.
	 */
	public final static String USER_PREF_DEFAULT_FT_AUTO_ACCEPT_VALUE = String.valueOf(USER_PREF_AUTO_ACCEPT_FT_DEFAULT);

	public final static String USER_PREF_OBLAFEN_OPTIONS_CALL_OPTIONS = "USER_PREF_OBLAFEN_OPTIONS_CALL_OPTIONS";

	public final static boolean USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT_DEFAULT = false;

	/**
	 * Counted in units of 1024 bytes by getUserPrefFtAutoAcceptMaxSize, so the default 0 gives a
	 * limit of 0.
	 */
	public final static int USER_PREF_AUTO_ACCEPT_FT_SIZE_DEFAULT = 0;

	/**
	 * The key text is "USER_PREF_SHOW_CALL_CONTACTS", not the constant name; isShowAllContacts
	 * reads it with a default taken from resources.
	 */
	public final static String USER_PREF_SHOW_ALL_CONTACTS = "USER_PREF_SHOW_CALL_CONTACTS";

	public final static String USER_PREF_SHOW_ALL_CONTACTS_WITH_NUMBER = "USER_PREF_SHOW_ALL_CONTACTS_WITH_NUMBER";

	public final static boolean USER_PREF_SHOW_ALL_CONTACTS_WITH_NUMBER_DEFAULT_VALUE = true;

	public final static String USER_PREF_CUSTOM_IM = "USER_PREF_CUSTOM_IM";

	public final static String BATTERY_OPTIMISATION_NO_REMIND = "BATTERY_OPTIMISATION_NO_REMIND";

	/**
	 * Indicates whether the shared preferences implementation is used.
	 */
	public static final boolean IS_USING_SHARED_PREF = true;

    /**
     * File name for the main preference store used by getPrefs; renaming it would start from an
     * empty file and lose existing values.
     */
    private static final String SHARED_PREF_NAME = "NexosPreferences2";

    /**
     * Single entry point to the main store; getPreference, the typed getters, the setters,
     * hasPreference and removePreference all go through it.
     */
    private static SharedPreferences getPrefs(Context context) {
        // Clearing the cache first means getSharedPreferences cannot return an instance held in
        // that map and must build a fresh one from the file.
        clearPrefCache();
        // The application context keeps the store independent of the caller's activity; the two
        // mode flags are OR-ed into one int.
        return context.getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Shortcut for the main store; the same as passing fromSettings as false.
     */
    public static synchronized String getPreference(Context context, String preferenceName, String preferenceDefValue) {
    	return getPreference(context, preferenceName, preferenceDefValue, false);
    }

    /**
     * When fromSettings is true, the value is read from UserPreferencesHandler instead of the
     * "OblafenPreferences2" file. The two stores are separate, so a key written with one flag is not
     * visible when read with the other.
     */
    public static synchronized String getPreference(Context context, String preferenceName, String preferenceDefValue, boolean fromSettings) {
		// Both branches assign preferenceValue, and it is logged before return, so the log shows
		// the default when the key is absent.
		String preferenceValue;
		if (fromSettings) {
			preferenceValue = UserPreferencesHandler.getSetting(context, preferenceName, preferenceDefValue);
		} else {
			SharedPreferences prefs = getPrefs(context);
			// Returns preferenceDefValue when the key is missing; if the key holds a non-string
			// value, getString throws, and this method does not catch it.
			preferenceValue = prefs.getString(preferenceName, preferenceDefValue);
		}

		Log.log(TAG, " getPreference: preferenceName=", preferenceName, " preferenceValue=", preferenceValue);
		return preferenceValue;
	}

    /**
     * Finds a declared field named sSharedPrefs on android.app.ContextImpl, makes it accessible,
     * reads it as a static field (get with null) and empties the map it holds.
     */
    private static synchronized void clearPrefCache() {
        try {
            String className = "android.app.ContextImpl";
            final Class<?> cls = Class.forName(className);
            Field[] fields = cls.getDeclaredFields();
            // Scans every declared field by name and stops at the first match; if no field has
            // that name the loop ends and nothing is cleared.
            for(Field field : fields) {
             if (field.getName().equals("sSharedPrefs")) {
                AccessibleObject.setAccessible(new Field[] {field}, true);

                // A null map means no cache has been created yet, so there is nothing to clear and
                // no log line.
                Map<?,?> map = (Map<?,?>)field.get(null);
                if (map != null) {
                    map.clear();
                    Log.logToSinks("RcsPreferences: pref cache cleared");
                }
                break;
             }
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Reads only the main store; there is no fromSettings variant for ints, so
     * UserPreferencesHandler values cannot be read here.
     */
    public static synchronized int getIntPreference(Context context, String preferenceName, int preferenceDefValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(preferenceName, preferenceDefValue);
    }

    public static synchronized long getLongPreference(Context context, String preferenceName, long preferenceDefValue) {
    	SharedPreferences prefs = getPrefs(context);
    	return prefs.getLong(preferenceName, preferenceDefValue);
    }

	/**
	 * Catches anything the four-argument overload throws and falls back to preferenceDefValue, so
	 * callers of this overload never see an exception.
	 */
	public static synchronized boolean getBooleanPreference(Context context, String preferenceName, boolean preferenceDefValue) {
		try {
			return getBooleanPreference(context, preferenceName, preferenceDefValue, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return preferenceDefValue;
	}

	/**
	 * With fromSettings true the call goes straight to UserPreferencesHandler, outside this
	 * method's try block.
	 */
	public static synchronized boolean getBooleanPreference(Context context, String preferenceName,
																			boolean preferenceDefValue, boolean fromSettings) {
		if (fromSettings) {
			return UserPreferencesHandler.getBooleanSetting(context, preferenceName, preferenceDefValue);
		}

		try {
			SharedPreferences prefs = getPrefs(context);
			// getBoolean throws if the key was stored as another type, for example as a string
			// through setPreference; the catch below then returns preferenceDefValue.
			boolean value = prefs.getBoolean(preferenceName, preferenceDefValue);
			// contains is only logged: it tells whether value came from the file or is just the
			// default.
			boolean contains = prefs.contains(preferenceName);

			Log.logToSinks("PreferencesController: getBooleanPreference: name=", preferenceName, ", value=", value, ", contains=", contains);
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return preferenceDefValue;
	}

	/**
	 * Sends the read to UserPreferencesHandler or to the two-argument long getter on the main
	 * store, depending on fromSettings.
	 */
	public static synchronized long getLongPreference(Context context, String preferenceName, long value, boolean fromSettings) {
		if (fromSettings) {
			return UserPreferencesHandler.getLongSetting(context, preferenceName, value);
		} else {
			return getLongPreference(context, preferenceName, value);
		}
	}


	public static synchronized void setPreference(Context context, String preferenceName, String value) {
		setPreference(context, preferenceName, value, false);
	}

	/**
	 * The string setter writes synchronously with commit and logs the commit result; the
	 * fromSettings branch writes no log line.
	 */
	public static synchronized void setPreference(Context context, String preferenceName, String value, boolean fromSettings) {
		if (fromSettings) {
			UserPreferencesHandler.setSetting(context, preferenceName, value);
		} else {
			SharedPreferences.Editor editor = getPrefs(context).edit();
			editor.putString(preferenceName, value);
			boolean commitResult = editor.commit();
			Log.logToSinks("PreferencesController: setPreference: name=", preferenceName, ", value=", value, ", commit=", commitResult);
		}
    }

	/**
	 * Looks only at the main store; a key written with fromSettings true is not seen here.
	 */
	public static synchronized boolean hasPreference(Context context, String preferenceName) {
    	SharedPreferences prefs = getPrefs(context);
    	return prefs.contains(preferenceName);
    }

    /**
     * Removes from the main store only, committing synchronously; the commit result is ignored,
     * and removing a missing key changes nothing.
     */
    public static synchronized void removePreference(Context context, String preferenceName) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(preferenceName);
        editor.commit();
    }

    public static synchronized void setPreference(Context context, String preferenceName, int value) {
        setPreference(context, preferenceName, value, false);
    }

    /**
     * With fromSettings the int is stored as its decimal text, e.g. 3 becomes "3", because
     * UserPreferencesHandler.setSetting takes a string.
     */
    public static synchronized void setPreference(Context context, String preferenceName, int value, boolean fromSettings) {
        if (fromSettings) {
            UserPreferencesHandler.setSetting(context, preferenceName, String.valueOf(value));
        } else {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putInt(preferenceName, value);
            // apply and then commit are called on the same editor; the commit result is not
            // checked.
            editor.apply();
            editor.commit();
        }
    }

    public static synchronized void setPreference(Context context, String preferenceName, long value) {
        setPreference(context, preferenceName, value, false);
    }

    /**
     * Same pattern as the int setter, with long values stored as decimal text in the settings
     * store.
     */
    public static synchronized void setPreference(Context context, String preferenceName, long value, boolean fromSettings) {
        if (fromSettings) {
            UserPreferencesHandler.setSetting(context, preferenceName, String.valueOf(value));
        } else {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putLong(preferenceName, value);
            editor.apply();
            editor.commit();
        }
    }

    public static synchronized void setPreference(Context context, String preferenceName, boolean value) {
        setPreference(context, preferenceName, value, false);
    }

    /**
     * In the settings store true becomes "1" and false becomes "0", not "true" or "false".
     */
    public static synchronized void setPreference(Context context, String preferenceName, boolean value, boolean fromSettings) {
        if (fromSettings) {
            UserPreferencesHandler.setSetting(context, preferenceName, value ? "1" : "0");
        } else {
            // Logged before the write, so the line appears even when the write later fails.
            Log.logToSinks("PreferencesController: setPreference: name=", preferenceName, ", value=", value);
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean(preferenceName, value);
            editor.apply();
            editor.commit();
        }
    }

	/**
	 * Presence status counts as updatable when the key has never been written, because the default
	 * passed is true.
	 */
	public static boolean isPresenceStatusUpdatable(Context ctx){
		return getBooleanPreference(ctx, USER_PREF_PRESENCE_STATUS_KEY, true);
	}

	/**
	 * Turns the stored text into a ForwardAction by comparing it with three localized option
	 * strings from resources.
	 */
	public static ForwardAction getAutoTurnCallSound(Context ctx) {
		String state = getPreference(ctx, USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY, null);

		if (state != null) {
			// Matching is exact against the strings for the current locale, so a value saved under
			// another locale falls through to the default.
			if (state.equals(ctx.getString(R.string.settings_call_video_turn_call_silence_meeting_opt1))) {
				return ForwardAction.do_nothing;
			} else if (state.equals(ctx.getString(R.string.settings_call_video_turn_call_silence_meeting_opt2))) {
				return ForwardAction.turn_silent_mode;
			} else if (state.equals(ctx.getString(R.string.settings_call_video_turn_call_silence_meeting_opt3))) {
				return ForwardAction.send_voicemail;
			}
		}

		// Reached when the key is unset or matches no option, so turn_silent_mode is both the
		// default and the fallback.
		return ForwardAction.turn_silent_mode;
	}

	public static boolean getUserPrefFtAutoAcceptOnRoaming(Context ctx) {
		return getBooleanPreference(ctx, USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT, USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT_DEFAULT);
	}

	public static boolean getUserPrefFtAutoAccept(Context ctx) {
		return getBooleanPreference(ctx, USER_PREF_AUTO_ACCEPT_FT, USER_PREF_AUTO_ACCEPT_FT_DEFAULT);
	}

	/**
	 * The call plan chosen in the dialog before a call (0 to 3).
	 */
	public static void setOblafenOptionsCallOptions(Context ctx, int value) {
		// Stored as an int in the main store through the non-settings overload.
		setPreference(ctx, USER_PREF_OBLAFEN_OPTIONS_CALL_OPTIONS, value);
	}

	/**
	 * The stored value is in kilobytes: a stored 500 gives 500 * 1024 = 512000 bytes. The multiply
	 * happens in int before the widening to long.
	 */
	public static long getUserPrefFtAutoAcceptMaxSize(Context ctx) {
		return 1024 * getIntPreference(ctx, USER_PREF_AUTO_ACCEPT_FT_SIZE, USER_PREF_AUTO_ACCEPT_FT_SIZE_DEFAULT);
	}

	public static boolean isWifiCallingEnabled(Context ctx){
		return getBooleanPreference(ctx, USER_PREF_WIFI_CALLING_ENABLED, USER_PREF_WIFI_CALLING_ENABLED_DEFAULT);
	}

	public static boolean isReadIncomingMsgALoudEnabled(Context ctx) {
		return getBooleanPreference(ctx, USER_PREF_READ_INCOMING_MSG_ALOUT_ENABLED, USER_PREF_READ_INCOMING_MSG_ALOUT_ENABLED_DEFAULT);
	}

	public static boolean isShowSMSEnableBar(Context ctx) {
		return getBooleanPreference(ctx, USER_PREF_SHOW_ENABLE_SMS, USER_PREF_SHOW_ENABLE_SMS_DEFAULT);
	}

	public static boolean isActivateWiFiCallingDialogEnabled(Context ctx) {
		return getBooleanPreference(ctx, USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG, USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG_DEFAULT);
	}

	/**
	 * The default is the literal true rather than a named constant, and the key is read from the
	 * non-final field at call time.
	 */
	public static boolean isDeleteOldMessage(Context ctx) {
		return getBooleanPreference(ctx, USER_PREF_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY, true);
	}

	public static boolean isPacketLossSimulationEnabled(Context ctx) {
		return getBooleanPreference(ctx, USER_PREF_PACKETLOSS_ENABLED, USER_PREF_PACKETLOSS_ENABLED_DEFAULT);
	}

	public static boolean isInCallServicesInVoipCallEnabled(Context ctx) {
		return getBooleanPreference(ctx, USER_PREF_INCALL_SERVICES_IN_VOIP, USER_PREF_INCALL_SERVICES_IN_VOIP_DEFAULT_VALUE);
	}

	/**
	 * The key constant ends in _DEFAULT but is the key; the default passed is the _VALUE constant,
	 * true for pictures.
	 */
	public static boolean isPictureCompressEnabled(Context ctx) {
		return getBooleanPreference(ctx, USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT, USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT_VALUE);
	}

	public static boolean isVideoCompressEnabled(Context ctx) {
		return getBooleanPreference(ctx, USER_PREF_VIDEO_COMPRESS_ENABLED_DEFAULT, USER_PREF_VIDEO_COMPRESS_ENABLED_DEFAULT_VALUE);
	}

	/**
	 * The default comes from a boolean resource, so it can differ by build or configuration, and
	 * it is read on every call.
	 */
	public static boolean isSendSmsDeliveryReportEnabled(Context ctx) {
		return getBooleanPreference(ctx, USER_PREF_SEND_SMS_DELIVERY_REPORT, ctx
																					 .getResources()
                                                                                     .getBoolean(R.bool.send_sms_delivery_report_default_value));
	}

    /**
     * Resource-backed default for the show-all-contacts setting, looked up on each call.
     */
    public static final boolean getShowAllContactsDefault(Context ctx) {
        Resources r = ctx.getResources();
        return r.getBoolean(R.bool.show_all_contacts_default);
    }

    /**
     * Reads the separate "SettingsHelper" file through the given context with MODE_PRIVATE only,
     * without getPrefs, so no cache clearing happens, and it returns null when the set was never
     * stored.
     */
    public static Set<String> getFtAutoAcceptRoamingPreference(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
        return prefs.getStringSet("SETTING_FT_AUTO_ACCEPT_ROAMING", null);
    }

    /**
     * When the set is absent, the default set is built from a string-array resource; duplicates in
     * that array collapse in the HashSet.
     */
    public static Set<String> getFtAutoAcceptMobileDataPreference(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
        Resources resources = ctx.getResources();
        String[] ftAutoAcceptMobileDataDefaultValue = resources.getStringArray(R.array.ft_auto_accept_mobile_data_default_value);
        return prefs.getStringSet("SETTING_FT_AUTO_ACCEPT_MOBILE_DATA", new HashSet<String>(Arrays.asList(ftAutoAcceptMobileDataDefaultValue)));
    }

    /**
     * The key and the local variable say MOBILE_WIFI, but the default comes from the
     * ft_auto_accept_wifi_default_value array.
     */
    public static Set<String> getFtAutoAcceptWifiPreference(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE);
        Resources resources = ctx.getResources();
        String[] ftAutoAcceptMobileWifiDefaultValue = resources.getStringArray(R.array.ft_auto_accept_wifi_default_value);
        return prefs.getStringSet("SETTING_FT_AUTO_ACCEPT_MOBILE_WIFI", new HashSet<String>(Arrays.asList(ftAutoAcceptMobileWifiDefaultValue)));
    }

    /**
     * Also reads the "SettingsHelper" file; an absent key counts as enabled.
     */
    public static boolean isNativeDialerEnrichedCallEnabled(Context ctx) {
        return ctx.getSharedPreferences("SettingsHelper", Context.MODE_PRIVATE).getBoolean("SETTING_NATIVE_DIALER_ENRICHED_CALL_KEY", true);
    }

	/**
	 * The resource default is looked up before the try, so it is both the value passed for a
	 * missing key and the value returned if the read throws.
	 */
	public static boolean isShowAllContacts(Context ctx) {
		boolean defaultValue = PreferencesController.getShowAllContactsDefault(ctx);
		try {
			boolean returnValue = PreferencesController.getBooleanPreference(ctx, USER_PREF_SHOW_ALL_CONTACTS, defaultValue);

			Log.logToSinks("PreferencesController: isShowAllContacts: defaultValue=", defaultValue, ", returnValue=", returnValue);
			return returnValue;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

    public static boolean isShowAllContactsWithNumber(Context ctx) {
        return getBooleanPreference(ctx, USER_PREF_SHOW_ALL_CONTACTS_WITH_NUMBER, USER_PREF_SHOW_ALL_CONTACTS_WITH_NUMBER_DEFAULT_VALUE);
    }

	public static boolean isShowOfferCompressionAccreditation(Context ctx) {
		return getBooleanPreference(ctx, USER_PREF_SHOW_OFFER_COMPRESSION_ACCREDITATION, true);
	}

	/**
	 * Saves the installed versionCode under HIDDEN_PREF_UPGRADE_VERSION_CODE; after this,
	 * isUpgradeRequired returns true until an install with a higher versionCode.
	 */
	public static void setUpdateRequired(Context ctx) {
    	try {
    		// getPackageInfo can throw if the package is not found; the catch below then leaves
    		// the stored code unchanged.
    		int currentVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			Log.log(TAG, " setUpdateRequired: currentVersionCode=", currentVersionCode);
    		PreferencesController.setPreference(ctx, HIDDEN_PREF_UPGRADE_VERSION_CODE, currentVersionCode);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Compares the stored versionCode with the installed one and returns false on any exception.
	 */
	public static boolean isUpgradeRequired(Context ctx){
		boolean versionIsUpgradeRequired = false;

		try {
			int previousVersionCode =
					getIntPreference(ctx, HIDDEN_PREF_UPGRADE_VERSION_CODE, -1);
			int currentVersionCode =
					ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;

			Log.log(TAG, " isUpgradeRequired: previousVersionCode=", previousVersionCode,
					" currentVersionCode=", currentVersionCode);

			// Strictly greater gives false: stored 120 with current 121 returns false, and stored
			// 120 with current 120 (or lower) returns true.
			if(currentVersionCode > previousVersionCode){
				versionIsUpgradeRequired = false;
			} else {
				versionIsUpgradeRequired = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionIsUpgradeRequired;
	}
}
