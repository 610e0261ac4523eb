/*
 * Drives the service from system broadcasts. Shutdown sends SIGN_OUT, and boot completion sends an
 * autostart SIGN_IN. A finished media scan sends SIGN_IN when the app sits on external storage. A
 * connectivity change sends SIGN_IN again if the device booted or resumed within bootDelayMillis
 * and RCS use is allowed under the roaming settings. Every sign-in is gated by the
 * RCS_SERVICE_ENABLED setting. All handling is wrapped so that any Throwable is only logged.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;

import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.utils.Log;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Signs in automatically after the device has booted.
 */
public class StartupReceiver extends BroadcastReceiver {
    /**
     * 120000 ms, a two-minute window after boot or resume.
     */
    private static long bootDelayMillis = 120000;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.log("StartupReceiver: onReceive: action=" + action);
            // System actions here match case-insensitively, while the connectivity action needs an
            // exact match.
            if (Intent.ACTION_SHUTDOWN.equalsIgnoreCase(action)) {
                Intent serviceIntent = new Intent(context, OblafenService.class);
                serviceIntent.setAction("com.oblafen.service.SIGN_OUT");
                context.startService(serviceIntent);
            } else if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
                startSignIn(context);
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equalsIgnoreCase(action)) {
                // Despite its name, the variable holds the external-storage result, and sign-in is
                // tried only when it is true.
                boolean isRcsEnabled = isInstallOnSdcard(context);
                Log.log("StartupReceiver: onReceive: isInstallOnSdcard=", isRcsEnabled);
                if (isRcsEnabled) {
                    startSignIn(context);
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                onConnectivityChanged(context);
            }
        } catch (Throwable t) {
            Log.logError(t, "StartupReceiver: failed to handle intent");
        }
    }

    private void startSignIn(Context context) {
        boolean isRcsEnabled;
        final String isEnabledSetting = SettingsStore.loadPreferences(context).get("RCS_SERVICE_ENABLED");
        // A missing setting counts as enabled. Any stored value other than "true", such as
        // "false", disables sign-in.
        if (isEnabledSetting == null || "true".equalsIgnoreCase(isEnabledSetting)) {
            isRcsEnabled = true;
        } else {
            isRcsEnabled = false;
        }

        Log.log("StartupReceiver: onBootCompleted: isEnabledSetting=", isEnabledSetting, ", isRcsEnabled=", isRcsEnabled);
        if (isRcsEnabled) {
            Intent serviceIntent = new Intent(context, OblafenService.class);
            serviceIntent.setAction("com.oblafen.service.SIGN_IN");
            // IntentApiHandler reads "autostart" as the first argument of startServiceWithReason.
            serviceIntent.putExtra("autostart", true);

            context.startService(serviceIntent);
        }
    }

    private long getSystemPropertyLong(String key, long defaultVal) {
        String value = null;
        try {
            // SystemProperties is reached through reflection. get is static, so the receiver
            // passed to invoke is ignored.
            Class systemProperties = Class.forName("android.os.SystemProperties");

            //Parameters Types
            Class[] paramTypes = {String.class};
            Method get = systemProperties.getMethod("get", paramTypes);

            //Parameters
            Object[] params = {key};
            value = (String) get.invoke(systemProperties, params);

            // A non-numeric value makes parseLong throw, and the catch falls back to defaultVal.
            if (value != null) {
                return Long.parseLong(value);
            }
        } catch (Throwable t) {
            Log.logToSinks("StartupReceiver: could not fetch: ", key, "=", value);
        }

        return defaultVal;
    }

    private void onConnectivityChanged(Context context) {
        boolean isRoaming = NetworkAccessHelper.readRoaming(context);
        boolean isConnectedToWiFi = NetworkAccessHelper.isConnectedToWiFi(context);
        final Map<String, String> settings = SettingsStore.loadPreferences(context.getApplicationContext());
        boolean allowRoaming = "true".equals(settings.get("ALLOW_RCS_IN_ROAMING"));
        boolean allowRoamingAlways = "true".equals(settings.get("ALLOW_RCS_IN_ROAMING_ALWAYS"));
        // Allowed when not roaming, when either roaming setting is "true", or on Wi-Fi. Roaming on
        // mobile data with both settings absent does nothing.
        boolean canUseRcs = !isRoaming || allowRoaming || allowRoamingAlways || isConnectedToWiFi;

        Log.logToSinks("StartupReceiver: onConnectivityChange: isRoaming=", isRoaming, ", allowRoaming=", allowRoaming, ", allowRoamingAlways=",
                allowRoamingAlways, ", isConnectedToWiFi=", isConnectedToWiFi);
        if (canUseRcs) {
            // the boot broadcast may have been missed right after a boot or resume
            if (hasRecentlyBooted()) {
                Log.log("StartupReceiver: onConnectivityChange: simulate missing BOOT_COMPLETED intent");
                startSignIn(context);
            }

            // ALLOW_RCS_IN_ROAMING is consumed by the first permitted connectivity change, even
            // one that happens off roaming, while ALLOW_RCS_IN_ROAMING_ALWAYS stays in force.
            if (allowRoaming) {
                // turn roaming permission off again
                SettingsStore.persistSetting(context.getApplicationContext(), "ALLOW_RCS_IN_ROAMING", "false");
            }
        }
    }

    private boolean hasRecentlyBooted() {
        // Defaults to 0 when the property is missing or unreadable.
        long bootTs = getSystemPropertyLong("sys.shutdown.resume.timestamp", 0);

        Log.log("StartupReceiver: onConnectivityChange: delay after boot: ", SystemClock.elapsedRealtime() / 1000);
        Log.log("StartupReceiver: onConnectivityChange: uptime after boot: ", SystemClock.uptimeMillis() / 1000);
        Log.log("StartupReceiver: onConnectivityChange: sys.shutdown.resume.timestamp=", bootTs);

        // recent if the last resume or the boot happened less than bootDelayMillis ago
        if (System.currentTimeMillis() - bootTs < bootDelayMillis) {
            return true;
        } else if (SystemClock.elapsedRealtime() < bootDelayMillis) {
            return true;
        }

        return false;
    }

    /**
     * Check if the app was installed on a SDCard.
     *
     * @param context The application context.
     * @return true if the app was installed on the SDCard, otherwise false.
     */
    public static boolean isInstallOnSdcard(Context context) {
        boolean isInstallOnSdcard = false;

        try {
            // Newer platforms check the package's external-storage flag. Older ones, or a package
            // lookup failure, fall back to the files-directory path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                PackageManager packageManager = context.getPackageManager();

                try {
                    PackageInfo installedPackageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    int externalFlag = installedPackageInfo.applicationInfo.FLAG_EXTERNAL_STORAGE;

                    // The mask ANDed with the flags equals the mask only when that bit is set.
                    if ((externalFlag & installedPackageInfo.applicationInfo.flags) == installedPackageInfo.applicationInfo.FLAG_EXTERNAL_STORAGE) {
                        isInstallOnSdcard = true;
                    }
                    // Once package info is found, its answer is final and the path check is
                    // skipped.
                    return isInstallOnSdcard;
                } catch (PackageManager.NameNotFoundException e) {
                    // fall back to the files dir check
                }
            }

            try {
                String mFilesDir = context.getFilesDir().getAbsolutePath();

                // A /data/ path means internal storage. A path containing /mnt/ or /sdcard/ means
                // external. Any other path falls through to the false default.
                if (mFilesDir.startsWith("/data/")) {
                    return false;
                } else if (mFilesDir.contains("/mnt/") || mFilesDir.contains("/sdcard/")) {
                    return true;
                }
            } catch (Throwable e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isInstallOnSdcard;
    }
}
