package com.meldevo.beam.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.utils.Log;

/**
 * Static helpers over the single "BEAM_SHARED_PREF" private preferences file.
 */
public class AppPreferences
{
  /**
   * Reads a boolean and logs key, value and default.
   */
  public static boolean getBoolean(Context paramContext, String paramString, boolean paramBoolean)
  {
    boolean bool = getPreferences(paramContext).getBoolean(paramString, paramBoolean);
    Object[] arrayOfObject = new Object[6];
    arrayOfObject[0] = "BeamPreferenceController: getBoolean: ";
    arrayOfObject[1] = paramString;
    arrayOfObject[2] = "=";
    arrayOfObject[3] = Boolean.valueOf(bool);
    arrayOfObject[4] = ", default=";
    arrayOfObject[5] = Boolean.valueOf(paramBoolean);
    Log.logToSinks(arrayOfObject);
    return bool;
  }

  public static int getInt(Context paramContext, String paramString, int paramInt)
  {
    return getPreferences(paramContext).getInt(paramString, paramInt);
  }

  public static SharedPreferences getPreferences(Context paramContext)
  {
    return paramContext.getSharedPreferences("BEAM_SHARED_PREF", Context.MODE_PRIVATE);
  }

  public static String getString(Context paramContext, String paramString1, String paramString2)
  {
    return getPreferences(paramContext).getString(paramString1, paramString2);
  }

  public static boolean isDisplayVideoCallInfo(Context paramContext)
  {
    return getBoolean(paramContext, "PREF_DISPLAY_VIDEOCALL_INFO", false);
  }

  /**
   * Uses commit, so the write is synchronous and its success flag can be logged.
   */
  public static void putBoolean(Context paramContext, String paramString, boolean paramBoolean)
  {
    SharedPreferences.Editor localEditor = getPreferences(paramContext).edit();
    localEditor.putBoolean(paramString, paramBoolean);
    boolean bool = localEditor.commit();
    Object[] arrayOfObject = new Object[6];
    arrayOfObject[0] = "BeamPreferenceController: putBoolean: ";
    arrayOfObject[1] = paramString;
    arrayOfObject[2] = "=";
    arrayOfObject[3] = Boolean.valueOf(paramBoolean);
    arrayOfObject[4] = ", saved=";
    arrayOfObject[5] = Boolean.valueOf(bool);
    Log.logToSinks(arrayOfObject);
  }

  /**
   * Uses apply, so the write is asynchronous and failures are not reported.
   */
  public static void putInt(Context paramContext, String paramString, int paramInt)
  {
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = ("BeamPreferenceController putInt[key=" + paramString + ",value=" + paramInt + "]");
    Log.log(arrayOfObject);
    SharedPreferences localSharedPreferences = getPreferences(paramContext);
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putInt(paramString, paramInt);
    localEditor.apply();
  }

  /**
   * Asynchronous write via apply; a null value removes the key per SharedPreferences rules.
   */
  public static void putString(Context paramContext, String paramString1, String paramString2)
  {
    SharedPreferences.Editor localEditor = getPreferences(paramContext).edit();
    localEditor.putString(paramString1, paramString2);
    localEditor.apply();
  }

  /**
   * Removes the key asynchronously via apply.
   */
  public static void remove(Context paramContext, String paramString)
  {
    SharedPreferences.Editor localEditor = getPreferences(paramContext).edit();
    localEditor.remove(paramString);
    localEditor.apply();
    // Reads back as int, so the logged value is -1 after removal; a non-int value under the key
    // would make getInt throw ClassCastException.
    Log.log(new Object[] { "BeamPreferenceController forget newValue:" + getInt(paramContext, paramString, -1) });
  }
}
