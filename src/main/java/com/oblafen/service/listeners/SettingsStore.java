/*
 * Keeps app settings as strings. Values persisted in the services_preferences2 SharedPreferences
 * file are loaded into a map, and getValue falls back on a map of built-in defaults. init builds
 * the single instance, which loads defaults, then persisted values, then records the app version
 * and flags a change. setValue edits only the in-memory map and pushes the value to
 * ServiceLocator; save or commit writes the whole map out, while removeSetting and persistSetting
 * write to the preferences file directly.
 */
package com.oblafen.service.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SettingsStore {  

    public static final String[] TRANSPORT_TYPES = new String[] {"TCP", "UDP", "SIPoTLS"};
    private static SettingsStore instance;
    /**
     * Persisted values; entries here override defaults. The constructor replaces the whole map
     * with the result of loadPreferences.
     */
    private HashMap<String, String> stored = new HashMap<String, String>();
    private final Context context;
    private final HashMap<String,String> defaults = new HashMap<String,String>(30);
    private boolean versionChanged;
    private static final String[] IMS_CREDENTIAL_KEYS = new String[] {
        "IMS_USERNAME",
        "IMS_PASSWORD"
    };

    /**
     * Defaults are loaded before the version check because getValue reads them; the check is
     * wrapped so any exception only prints a trace and construction still completes.
     */
    private SettingsStore(Context context) {
        this.context = context;

        loadDefaults();

        // load stored values
        stored = loadPreferences(this.context);

        // check version
        try {
            String currentVersion = ClientLicensing.getVersionName(context);
            String storedVersion = getValue("SETTING_VERSION");
            if (!currentVersion.equals(storedVersion)) {
                onVersionChanged(storedVersion, currentVersion);
            }
            // Held in memory only; it reaches the preferences file on the next save.
            setValue("SETTING_VERSION", currentVersion);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadDefaults() {
        defaults.put("Wavein.agc", String.valueOf(true));
        defaults.put("oblafen_use_rls", String.valueOf(true));
        defaults.put("oblafen_use_logs", String.valueOf(true));
        defaults.put("oblafen_videocall_codec", "H264");
        defaults.put("SETTING_NETWORK_CONFIG_INDEX", "0");
        defaults.put("oblafen_options_enabled", String.valueOf(true));
        defaults.put("RCS_SERVICE_ENABLED", "true");
        defaults.put("SETTINGS_TRANSPORT_TYPE", TRANSPORT_TYPES[0]);
        defaults.put("ALLOW_RCS_IN_ROAMING", "false");
        defaults.put("VOLTE_PUBLICATION_SETTING", "HDVLVC");
        
        // This default comes from a boolean resource, so it can vary with resource qualifiers.
        boolean ft_thumb_default_value = context.getResources().getBoolean(R.bool.ft_thumb_default_value);
        defaults.put("RCS_SEND_FT_THUMBNAIL", ft_thumb_default_value ? "true" :"false" );

        defaults.put("RCS_VIDEOSHARE_BITRATE", "0");

        context.getString(R.string.setting_show_status_icon_default);

        defaults.put("MediaDialog.100rel", "0");
        defaults.put("Sip.SigComp", "0");
        defaults.put("codec.h264.rc", "crf");
    }

    /**
     * Each call replaces the instance and rereads preferences; getInstance returns null until this
     * has run.
     */
    public static void init(Context context) {
        instance = new SettingsStore(context);
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    public boolean isVersionChanged() {
        return versionChanged;
    }

    // called when the stored version differs from the installed one
    private void onVersionChanged(String storedVersion, String currentVersion) {
        versionChanged = true;
        Log.logToSinks("SettingsController: onVersionChanged: oldVersion=",storedVersion,", newVersion=",currentVersion);

        // A null stored version means no SETTING_VERSION was persisted yet; removing any stored
        // oblafen_options_enabled lets its default of true apply.
        if (storedVersion == null) {
            // no version stored yet: clear the stored options flag
            removeSetting("oblafen_options_enabled");
        }
    }

    /**
     * Takes effect at once, both in memory and in the preferences file, unlike setValue.
     */
    private void removeSetting(String key) {
        stored.remove(key);
        SharedPreferences sp = context.getSharedPreferences("services_preferences2", Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.remove(key);
        e.commit();
    }

    public void setDefault(String key, String value) {
        defaults.put(key, value);
    }

    /**
     * The stored value wins even when it is empty; the default is used only when the key is
     * absent, e.g. a stored "" returns "".
     */
    public String getValue(String key) {
        String cont = stored.get(key);
        return (cont == null) ? defaults.get(key) : cont;
    }

    /**
     * Falls back to defaultvalue both for a missing key and for text Integer.parseInt rejects,
     * e.g. "abc".
     */
    public int getInt(String key, int defaultvalue) {
        String s = getValue(key);
        if (s == null) return defaultvalue;
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultvalue;
        }
    }

    /**
     * Case-insensitive: "TRUE" gives true; a missing key with no default gives false.
     */
    public boolean getBoolean(String key) {
        return "true".equalsIgnoreCase(getValue(key));
    }

    /**
     * Returns a human-readable description of the given setting key, or null if there is none.
     */
    public static String getSettingDescription(String key) {
        if ("IMS_USERNAME".equals(key)) {
            return "The IMS username. Only enter the username section of the local user SIP URI (without sip:, without domain).";
        } else if ("IMS_AUTH_USER".equals(key)) {
            return "Leave empty to use the default auth user (based on the local user SIP URI), or enter here the complete auth user including the domain.";
        } else if ("oblafen_options_enabled".equals(key)) {
            return "Enable RCS-e service discovery";
        } else if ("SETTINGS_TRANSPORT_TYPE".equals(key)) {
            return "SIP Transport";
        } else if ("MediaDialog.100rel".equals(key)) {
            return "100Rel support";
        } else if ("Sip.SigComp".equals(key)) {
            return "SIGComp";
        } else if ("Timer.ReRegister".equals(key)) {
            return "REGISTER interval in seconds";
        }
        return null;
    }

    private void publishSetting(String key, String value) {
        try {
            ServiceLocator locator = ServiceLocator.getInstance();
            if (locator != null) {
                locator.setSetting(key, value);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null becomes the empty string, and '|' in name or value throws IllegalArgumentException
     * before anything is stored. The value is held in memory and published; save must run to
     * persist it.
     */
    public void setValue(String name, String value) {
        if (value == null) value = "";

        if (value.indexOf('|') > -1 || name.indexOf('|') > -1) {
          throw new IllegalArgumentException("Inavlid character '|'");
        }

        stored.put(name, value);

        publishSetting(name, value);
    }

    // load persisted values
    public static HashMap<String, String> loadPreferences(Context context) {
        // Every entry is read with getString, so a non-String value under any key in this file
        // makes getString throw ClassCastException.
        final SharedPreferences settings = context.getSharedPreferences("services_preferences2", Context.MODE_PRIVATE);
        final Set<String> keys = settings.getAll().keySet();
        HashMap<String, String> settingsMap = new HashMap<String, String>();

        for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
            String key = iter.next();
            settingsMap.put(key, settings.getString(key, ""));
        }

        return settingsMap;
    }

    // write all settings
    synchronized public void save() {
        // Writes every in-memory entry, not only changed ones; commit writes synchronously.
        SharedPreferences sp = context.getSharedPreferences("services_preferences2", Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        for (String key : stored.keySet()) {
            ed.putString(key, stored.get(key));
        }
        ed.commit();
    }

    /**
     * Writes straight to the preferences file without touching any in-memory map, so a live
     * instance keeps its old value until init reloads it.
     */
    public static void persistSetting(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("services_preferences2", Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString(key, value);
        ed.commit();
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Lists only stored values, one "key: value" pair per CRLF line; defaults are left out.
        for (Map.Entry<String, String> e : stored.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        return sb.toString();
    }

    public String getString(String key) {
        return getValue(key);
    }

    public void putString(String name, String value) {
        setValue(name, value);
    }

    public void commit() {
        save();
    }

}
