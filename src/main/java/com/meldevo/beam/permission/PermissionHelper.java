package com.meldevo.beam.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.meldevo.beam.signin.PermissionType;

import com.meldevo.utils.Log;

/**
 * Static helpers that sort a permission into one PermissionCallback case. They keep a
 * per-permission flag in the private SharedPreferences file "permission", keyed by the permission
 * string.
 */
public class PermissionHelper {



    /**
     * PREFS_NAME is SharedPreferences' name
     */
    private static String PREFS_NAME = "permission";

    /**
     * Debug tag
     */
    private static String LOG_TAG = "f";

    /**
     *
     * @return true if android version is marshmallow 23 or higher
     */
    public static boolean isAndroidMarshmallowOrHigher() {
        Log.logToSinks(LOG_TAG, "method checkVersion ");
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Check if permission still has to be requested.
     *
     * @param context    Context
     * @param permission The permission String
     * @return Return true if API version is 23 or higher and permission is not granted
     */

    public static boolean shouldAskPermission(Context context, String permission) {
        // Below API 23 this is always false, so checkPermission reports the permission as granted.
        boolean shouldAsk = isAndroidMarshmallowOrHigher() && ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
        Log.logToSinks(LOG_TAG, "method shouldAskPermission : " + shouldAsk);
        return shouldAsk;
    }

    /**
     * Check the API Level & permission status
     *
     * @param mContext           mContext
     * @param permission         permission to check
     * @param permissionCallback Callback object
     */

    public static void checkPermission(final Activity mContext, String permission, PermissionCallback permissionCallback) {
        Log.logToSinks(LOG_TAG, "method checkPermission");
        if (shouldAskPermission(mContext, permission)) {
            // permission is not granted yet
            if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, permission)) {
                // permission was previously denied
                Log.logToSinks(LOG_TAG, "method checkPermission : call onPermissionPreviouslyDenied");
                permissionCallback.onPermissionPreviouslyDenied(permission);

            } else {
                // no rationale to show: either never asked before or asked with "don't ask again"
                if (isPermissionEnabled(mContext, permission)) {
                    savePermissionAsked(mContext, permission, false);
                    Log.logToSinks(LOG_TAG, "method checkPermission : call onPermissionAsk");
                    permissionCallback.onPermissionAsk(permission);
                } else {
                    Log.logToSinks(LOG_TAG, "method checkPermission : call onPermissionDisabled");
                    permissionCallback.onPermissionDisabled(permission);
                }
            }
        } else {
            // permission is granted
            Log.logToSinks(LOG_TAG, "method checkPermission : call onPermissionGranted");
            permissionCallback.onPermissionGranted(permission);
        }
    }

    /**
     * Save the permission flag in the Shared Preferences
     *
     * @param context    Context
     * @param permission String
     * @param isEnabled  boolean
     */

    public static void savePermissionAsked(Context context, String permission, boolean isEnabled) {
        // apply() writes to disk in the background, but the new value is already visible to the
        // next isPermissionEnabled call.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(permission, isEnabled).apply();
    }

    /**
     * Get permission enabled info from Shared Preferences
     *
     * @param context    context
     * @param permission String
     * @return the stored value for the permission, true if none is stored
     */

    public static boolean isPermissionEnabled(Context context, String permission) {
        // Default true treats a permission with no stored flag as still askable.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(permission, true);
    }

    /** The name most screens use for checkPermission. */
    public static void request(final Activity activity, String permission, PermissionCallback permissionCallback) {
        checkPermission(activity, permission, permissionCallback);
    }

    /** True when every permission is granted (PermissionController.hasAllPermissionsGranted). */
    public static boolean hasPermissions(Context context, String[] permissions) {
        return PermissionController.hasAllPermissionsGranted(context, permissions);
    }

    public static void requestPermissions(final Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** A denied permission that the system no longer asks for is sent to the settings screen. */
    public static boolean buildSettingsIntent(final Activity activity, String permission) {
        return PermissionController.isNeverAskAgain(activity, permission);
    }

    public static boolean rationaleFor(final Activity activity, String permission) {
        return PermissionController.isNeverAskAgain(activity, permission);
    }

    /** The permission-missing dialog for a denied request (PermissionController). */
    public static void handleDenied(Fragment fragment, boolean callSettings, PermissionType permissionType) {
        PermissionController.showPermissionMissingDialog(fragment, callSettings, permissionType);
    }

    public static void showRationale(Fragment fragment, boolean callSettings, PermissionType permissionType) {
        PermissionController.showPermissionMissingDialog(fragment, callSettings, permissionType);
    }
}
