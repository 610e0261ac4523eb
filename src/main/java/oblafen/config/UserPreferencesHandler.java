/*
 * Stores string settings as name/value rows behind SettingsProvider.CONTENT_URI and looks them up
 * with a name=? selection. Readers take the value column of the first matching row and fall back
 * to a caller's default when no row or no cursor comes back, and the typed getters parse that
 * string. setSetting first checks whether a row exists, then updates it or inserts a new one.
 */
package oblafen.config;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.utils.Log;

/**
 * Reads and writes name/value settings through the settings content provider.
 */
public class UserPreferencesHandler {

    public static boolean matchesSetting(final ContentResolver cr, final String name, final String value) {
        String setting = getSettingValue(cr, name);
        // Returns false when no row exists, since getSettingValue then yields null; value itself
        // must be non-null because equals is called on it.
        return value.equals(setting);
    }

    public static String getSettingValue(final ContentResolver cr, final String name) {
        String value = null;
        String projection[] = {"value"};
        String selectionArgs[] = {name};
        Cursor cursor = null;
        cursor = cr.query(SettingsProvider.CONTENT_URI, projection, "name=?", selectionArgs, null);
        if (cursor != null) {
            try {
                // Only the first row is read, so if several rows share a name the rest are
                // ignored.
                if (cursor.moveToFirst()) {
                    value = cursor.getString(0);
                }
            }
            finally {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * assume setting name is unique
     */
    public static String getSetting(final Context context, final String name, final String defaultValue) {
        String value = null;
        String projection[] = {"value"};
        String selectionArgs[] = {name};
        Cursor cursor = null;
        cursor = context.getContentResolver().query(SettingsProvider.CONTENT_URI, projection, "name=?", selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(0);
                }
            }
            finally {
                cursor.close();
            }
        }
        // The log shows the stored value before the default is applied, so a null there means no
        // row or no cursor.
        Log.logToSinks("UserPreferencesHandler: getSetting: name=", name, ", existingValue=", value);
        if (value == null) value = defaultValue;
        return value;
    }

    public static boolean getBooleanSetting(final Context context, final String name, final boolean defaultValue) {
        String value = getSetting(context, name, null);
        if (value == null) return defaultValue;
        // Only the exact string "1" counts as true: "true", "0" or anything else reads as false,
        // while a missing row gives defaultValue.
        return "1".equals(value) ? true : false;
    }

    public static long getLongSetting(final Context context, final String name, final long defaultValue) {
        String value = getSetting(context, name, null);
        if (value != null) {
            try {
                // A value that fails to parse, such as "12a", is printed via printStackTrace and
                // the default is returned, just as for a missing row.
                return Long.parseLong(value);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static boolean setSetting(final Context context, final String name, final String value) {
        ContentResolver contentResolver = context.getContentResolver();
        // Existence is checked with a separate query before writing, so an update-or-insert takes
        // two provider calls.
        boolean haveSetting = settingExists(contentResolver, name);
        boolean success = false;
        if (haveSetting) {
            // An update counts as success only when the provider reports at least one changed row.
            if (updateSetting(contentResolver, name, value) > 0) {
                success = true;
            }
        }
        else {
            success = insertSetting(context, name, value);
        }
        Log.logToSinks("UserPreferencesHandler: setPreference: name=", name, ", exists=", haveSetting, ", success=", success);
        return success;
    }

    public static boolean insertSetting(final Context context, final String name, final String value) {
        boolean success = false; 
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        ContentResolver cr = context.getContentResolver(); 
        Uri uInserted = cr.insert(SettingsProvider.CONTENT_URI, values);
        // Success means the provider returned a row URI; a null result is reported as failure.
        success = (uInserted != null);
        return success;
    }

    public static int updateSetting(final ContentResolver cr, final String name, final String value) {
        String selectionArgs[] = {name};
        ContentValues values = new ContentValues();
        values.put("value", value);            
        // Every row whose name matches gets the new value, and the result is the provider's count
        // of changed rows.
        return cr.update(SettingsProvider.CONTENT_URI, values, "name=?", selectionArgs);
    }

    public static boolean settingExists(final ContentResolver cr, final String name) {
        boolean exists = false;
        String selectionArgs[] = {name};
        // A null projection asks for all columns, though only the row count is used.
        Cursor cursor = cr.query(SettingsProvider.CONTENT_URI, null, "name=?", selectionArgs, null);
        if (null != cursor) {
            try {
                int count = cursor.getCount();
                if (count > 0) { 
                    exists = true;
                }
            }
            finally {
                cursor.close();
            }
        }
        return exists;
    }
}
