/*
 * Reads and writes a shared enabled flag in a named preferences file, and scans installed apps for
 * another client that declares itself in its manifest metadata and has that flag set.
 * discoverEnabledRcsClient opens each such app's preferences file through a package context and
 * returns the first one it finds enabled, or null. clearSharedPreferencesCache empties the
 * platform's static preferences cache by reflection, so each read loads the file again instead of
 * returning a cached copy.
 */
package com.oblafen.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.meldevo.utils.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class RcsPreferences
{

  /**
   * Same file name that discoverEnabledRcsClient opens in other packages.
   */
  private static SharedPreferences getPreferences(Context context){

    return context.getSharedPreferences("gsma.joyn.preferences", Context.MODE_PRIVATE);
  }

  /**
   * commit writes before returning and reports success, which is logged, not returned.
   */
  public static void setJoynEnabled(Context context, boolean isEnabled){

    Log.logToSinks("RcsPreferences: setJoynEnabled: isEnabled=", isEnabled);

    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putBoolean("gsma.joyn.enabled", isEnabled);
    boolean isSaved = editor.commit();

    Log.logToSinks("RcsPreferences: setJoynEnabled: isSaved=", isSaved);
  }

  /**
   * Skips apps without metadata, its own package and apps not marked as clients; an error for one
   * app is printed and the scan moves on. Returns null when no other enabled client is found or
   * listing apps fails. The finally block clears the cache on every exit, including the early
   * return.
   */
  public static RcsClientInfo discoverEnabledRcsClient(Context context) {

    long startTime = System.currentTimeMillis();

    try {
      PackageManager manager = context.getPackageManager();
      List<ApplicationInfo> list =
          manager.getInstalledApplications(PackageManager.GET_META_DATA);

      String packageName = context.getPackageName();

      Log.logToSinks("RcsPreferences: discoverEnabledRcsClient: PREF: perf1=",
          System.currentTimeMillis() - startTime);

      for (ApplicationInfo appInfo : list) {

        if (appInfo.metaData != null) {

          if (!packageName.equals(appInfo.packageName)
                  && appInfo.metaData.getBoolean("gsma.joyn.client", false)) {

            try {
              String settingsActivity =
                  appInfo.metaData.getString("gsma.joyn.settings.activity");

              String foundClientPackage = appInfo.packageName;

              try {

                Context clientContext =
                    context.createPackageContext(foundClientPackage, 0);

                // Cleared before each read, so a file cached from an earlier scan is read fresh.
                clearSharedPreferencesCache();

                SharedPreferences prefs =
                    clientContext.getSharedPreferences("gsma.joyn.preferences",
                        Context.MODE_PRIVATE);

                Log.logToSinks(
                    "RcsPreferences: discoverEnabledRcsClient: RcsClient[",
                    foundClientPackage, "] publicSourceDir: ",
                    appInfo.publicSourceDir);

                Log.logToSinks(
                    "RcsPreferences: discoverEnabledRcsClient: RcsClient[",
                    foundClientPackage, "] dataDir: ", appInfo.dataDir);

                boolean isEnabled = false;

                // Keys are only logged; the result depends on the enabled key alone.
                Map<String, ?> keyMap = prefs.getAll();

                for (String prefKey : keyMap.keySet()) {
                  Log.logToSinks(
                      "RcsPreferences: discoverEnabledRcsClient: RcsClient[",
                      foundClientPackage, "] pref key: ", prefKey);
                }

                isEnabled = prefs.getBoolean("gsma.joyn.enabled", false);

                Log.logToSinks(
                    "RcsPreferences: discoverEnabledRcsClient: RcsClient[",
                    foundClientPackage, "] isEnabled=", isEnabled);

                if (isEnabled) {
                  RcsClientInfo info = new RcsClientInfo();

                  info.label = appInfo.loadLabel(manager).toString();
                  info.packageName = foundClientPackage;
                  info.enabled = isEnabled;
                  info.settingsAction = settingsActivity;

                  return info;
                }

              } catch (Exception e) {
                e.printStackTrace();
              }

            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      Log.logToSinks("RcsPreferences: discoverEnabledRcsClient: PREF: duration=",
          System.currentTimeMillis() - startTime);

      clearSharedPreferencesCache();
    }

    return null;
  }

  /**
   * Depends on a private static field of the platform context class. If the field is absent or is
   * not a map, the exception is printed and nothing is cleared.
   */
  public static void clearSharedPreferencesCache() {

    try {
      Field prefs = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefs");
      AccessibleObject.setAccessible(new Field[]{prefs}, true);
      ((Map) prefs.get(null)).clear();

      Log.logToSinks("RcsPreferences: pref cache cleared");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
