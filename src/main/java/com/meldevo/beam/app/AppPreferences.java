/*
 * Reads and writes typed values in one private SharedPreferences file named BEAM_SHARED_PREF,
 * which every method reaches through getPreferences. Boolean reads and writes are logged to the
 * sinks with their key and value. putInt and remove log through Log.log, and string access is not
 * logged. putBoolean writes synchronously with commit and reports whether the write succeeded.
 * putInt, putString and remove use apply, which updates memory at once and writes to disk later.
 */
package com.meldevo.beam.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.utils.Log;

public class AppPreferences
{
  public static boolean getBoolean(Context context, String key, boolean defaultValue)
  {
    // A missing key yields defaultValue, and the log line carries both the value read and the
    // default.
    boolean value = getPreferences(context).getBoolean(key, defaultValue);
    Object[] arrayOfObject = new Object[6];
    arrayOfObject[0] = "BeamPreferenceController: getBoolean: ";
    arrayOfObject[1] = key;
    arrayOfObject[2] = "=";
    arrayOfObject[3] = Boolean.valueOf(value);
    arrayOfObject[4] = ", default=";
    arrayOfObject[5] = Boolean.valueOf(defaultValue);
    Log.logToSinks(arrayOfObject);
    return value;
  }

  public static int getInt(Context context, String key, int defaultValue)
  {
    return getPreferences(context).getInt(key, defaultValue);
  }

  public static SharedPreferences getPreferences(Context context)
  {
    // MODE_PRIVATE keeps the file readable only by this app's own user id.
    return context.getSharedPreferences("BEAM_SHARED_PREF", Context.MODE_PRIVATE);
  }

  public static String getString(Context context, String key, String defaultValue)
  {
    return getPreferences(context).getString(key, defaultValue);
  }

  public static boolean isDisplayVideoCallInfo(Context context)
  {
    return getBoolean(context, "PREF_DISPLAY_VIDEOCALL_INFO", false);
  }

  public static void putBoolean(Context context, String key, boolean value)
  {
    SharedPreferences.Editor localEditor = getPreferences(context).edit();
    localEditor.putBoolean(key, value);
    // commit blocks until the write reaches disk and returns false if it failed; that result is
    // logged as saved.
    boolean saved = localEditor.commit();
    Object[] arrayOfObject = new Object[6];
    arrayOfObject[0] = "BeamPreferenceController: putBoolean: ";
    arrayOfObject[1] = key;
    arrayOfObject[2] = "=";
    arrayOfObject[3] = Boolean.valueOf(value);
    arrayOfObject[4] = ", saved=";
    arrayOfObject[5] = Boolean.valueOf(saved);
    Log.logToSinks(arrayOfObject);
  }

  public static void putInt(Context context, String key, int value)
  {
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = ("BeamPreferenceController putInt[key=" + key + ",value=" + value + "]");
    Log.log(arrayOfObject);
    SharedPreferences localSharedPreferences = getPreferences(context);
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putInt(key, value);
    localEditor.apply();
  }

  public static void putString(Context context, String key, String value)
  {
    SharedPreferences.Editor localEditor = getPreferences(context).edit();
    localEditor.putString(key, value);
    localEditor.apply();
  }

  public static void remove(Context context, String key)
  {
    SharedPreferences.Editor localEditor = getPreferences(context).edit();
    localEditor.remove(key);
    localEditor.apply();
    // apply has already updated memory, so this read-back normally logs -1, the default for a key
    // that is no longer present.
    Log.log(new Object[] { "BeamPreferenceController forget newValue:" + getInt(context, key, -1) });
  }
}
