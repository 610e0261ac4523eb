package com.meldevo.portal.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.technologyservices.cme.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The PortalSettings that contains the settings <code>HashMap</code>.
 */
public class PortalSettings {

    private static final String[] SETTING_KEYS = {
        "IMS_USERNAME",
        "IMS_PASSWORD",
        "oblafen_domain",
        "oblafen_domain_port",
        "oblafen_proxy",
        "oblafen_avatar_repository_url",
        "oblafen_snas_base_url"};

    /**
     * PortalSettings default values <code>HashMap</code>.
     */
    private HashMap<String, String> defaults;

    /**
     * PortalSettings overrides values <code>HashMap</code>.
     */
    private final HashMap<String, String> overrides = new HashMap<String, String>();

    /**
     * PortalSettings extra values <code>HashMap</code>.
     */
    private final HashMap<String, String> extras = new HashMap<String, String>();

    /**
     * The single <code>PortalSettings</code> instance.
     */
    private static PortalSettings instance;

    /**
     * The Android app context.
     */
    private final Context context;

    /**
     * Constructor.
     *
     * @param context the context
     */
    private PortalSettings(Context context) {
        // Defaults are loaded first so that saved preferences loaded next overwrite them.
        this.context = context;
        loadDefaults();
        loadSaved();
    }

    /**
     * Loads the default values.
     */
    private void loadDefaults() {
        defaults = new HashMap<String, String>();
        defaults.put("CONTACT_FILTER", String.valueOf(0));
        defaults.put("CALL_LOG_FILTER", String.valueOf(9));
        defaults.put("oblafen_domain", "ims-core.provider.example");
        defaults.put("oblafen_domain_port", "0");
        defaults.put("IMS_AUTO_SIGNIN", String.valueOf(false));
        defaults.put("Wavein.agc", String.valueOf(true));
        defaults.put("oblafen_use_rls", String.valueOf(true));
        defaults.put("oblafen_use_logs", String.valueOf(true));
        defaults.put("oblafen_videocall_codec", "H264");
        defaults.put("oblafen_videomail_codec", "H263");
        defaults.put("oblafen_videomail_native_encoding", String.valueOf(true));
        defaults.put("oblafen_videomail_max_resolution", "720x480");
        defaults.put("OBLAFEN_NAB_PRIVACY", "public");
        // Uses the time this instance is built unless a saved value replaces it in loadSaved.
        long timeStamp = System.currentTimeMillis();        
        defaults.put("LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP", String.valueOf(timeStamp));

        // Initial Setting for IM Notification and Introduction Messages:
        defaults.put("NOTIFICATION_SOUND_SETTINGS",
                "SETTINGS_SOUND_IM_MESSAGES");
        defaults.put("IS_INTRODUCTION_MESSAGE_DISPLAYED", "false"); 
        defaults.put("IMDN_SETTINGS", "ON");

        // Ringtone content
        defaults.put("RINGTONE_SELECTED_KEY",
                "RINGTONE_SELECTED_KEY_DEFAULT");
        defaults.put("RINGTONE_DIAL_SELECTED_KEY",
                "RINGTONE_SELECTED_KEY_DEFAULT");

        // Read the default thumbnail setting from the resources
        boolean ftThumbnailValue = context.getResources().getBoolean(R.bool.ft_thumb_default_value);
        defaults.put("RCS_SEND_FT_THUMBNAIL",
                ftThumbnailValue ? "true" : "false");
        defaults.put("SHOW_USER_NA_NOTIFICATION_IN_CHAT", "false");
        defaults.put("SEND_HD_VIDEO_REZ", "true");

        // Discovery for calls
        defaults.put("USE_DISCOVERY_FOR_CALLS", "true");
    }

    /**
     * Defines on demand the new <code>PortalSettings</code> for the Android app <code>Context</code>.
     *
     * @param context the Android app <code>Context</code>
     */
    public static void init(Context context) {
        // Each call replaces the shared instance; getInstance returns null until init has been
        // called.
        instance = new PortalSettings(context);
    }

    /**
     * Gets the reference to the static <code>PortalSettings</code>
     *
     * @return The instance of <code>PortalSettings</code>
     */
    public static PortalSettings getInstance() {
        return instance;
    }

    /**
     * Puts the new settings values in the overrides.
     *
     * @param key The <code>String</code> key for this override
     * @param value The new <code>String</code> value for this override
     */
    public void setOverride(String key, String value) {
        // Overrides are only used for keys with no default or saved value, so they cannot change
        // an existing default.
        overrides.put(key, value);
    }

    /**
     * Gets directly from defaults if not null or from the overrides.
     *
     * @param key the given key
     * @return the value from the defaults or the overrides
     */
    public String get(String key) {
        // Defaults win over overrides; a key with a default never returns its override.
        String value = defaults.get(key);
        if (value == null) {
            value = overrides.get(key);
        }
        return value;
    }

    /**
     * Reads a value from the shared preferences.
     *
     * @param context the context
     * @param key the key
     * @param value the default value
     */
    public static String readPreference(Context context, String key, String value) {
        SharedPreferences preferences = context
                .getSharedPreferences("portal_user_preferences2", Context.MODE_PRIVATE);

        String oldValue = preferences.getString(key, value);

        return oldValue;
    }

    /**
     * Gets the value from the defaults or the overrides as an int.
     *
     * @param key the given key
     * @return the int value from the defaults or the overrides
     */
    public int getInt(String key) {
        // Throws NumberFormatException when the key is missing or not numeric.
        return Integer.parseInt(get(key));
    }

    /**
     * Gets the value from the defaults or the overrides as a boolean.
     *
     * @param key the given key
     * @return the boolean value from the defaults or the overrides
     */
    public boolean getBoolean(String key) {
        // Missing keys and any text other than "true" in any case read as false.
        return "true".equalsIgnoreCase(get(key));
    }

    /**
     * Sets the value using the key, the key and value will be saved in defaults.
     *
     * @param key the given key
     * @param value the new value for the provided key
     */
    public void set(String key, String value) {
        // Null is stored as an empty string, so get returns "" rather than null afterwards.
        if (value == null) {
            value = "";
        }
        // Keys and values containing '|' are rejected.
        if (value.indexOf('|') > -1 || key.indexOf('|') > -1) {
            throw new IllegalArgumentException("Inavlid character '|'");
        }
        // Stored with the defaults, so save persists it and it takes priority over any override.
        defaults.put(key, value);
    }

    /**
     * Loads the saved values from the shared preferences into the defaults.
     */
    private synchronized void loadSaved() {
        SharedPreferences preferences = context
                .getSharedPreferences("portal_user_preferences2", Context.MODE_PRIVATE);

        Set<String> saved = preferences.getAll().keySet();
        for (String key : saved) {
            // getString throws ClassCastException if a key was saved with a non-string type.
            defaults.put(key, preferences.getString(key, ""));
        }
    }

    /**
     * Saves the values from the defaults into the shared preferences.
     */
    public synchronized void save() {
        SharedPreferences preferences = context
                .getSharedPreferences("portal_user_preferences2", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        // Writes every default, including built-in ones, so saved values then fix them across
        // restarts.
        for (String key : defaults.keySet()) {
            editor.putString(key, defaults.get(key));
        }
        // commit writes synchronously, so this blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * Returns all the pairs of values: key->values.
     *
     * @return the values of the pairs multiple lines String value.
     */
    @Override
    public String toString() {
        StringBuilder response = new StringBuilder();
        // Includes every stored value, the IMS password among them, in the text.
        for (Map.Entry<String, String> entry : defaults.entrySet()) {
            response.append(entry.getKey());
            response.append(": ");
            response.append(entry.getValue());
            response.append("\r\n");
        }
        return response.toString();
    }
}
