/*
 * Checks, requests and reports Android runtime permissions, guarding each platform check with an
 * API 23 test because older releases grant permissions at install time. A caller creates an
 * instance and calls checkAllStartupPermissions, which requests any missing startup permissions
 * with request code 201. The grant results can then go to collectDeniedPermissions, which turns
 * denials into group names. Those names can feed showPermissionMissingDialog, whose OK-button
 * listener classes either open the app settings screen with request code 91 or leave the screen.
 * The remaining helpers are static checks that use only their arguments.
 */
package com.meldevo.beam.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only checkAllStartupPermissions reads the instance fields; every other method works from its
 * arguments and static data alone.
 */
public class PermissionController {

    //----------------------------------------------------
    // Permission Controller - handle all permission requirements

    private static final String LOG_TAG = "PermissionController";

    /**
     * Both startup checks walk this array in order, so the first entry not granted is the one
     * hasAllStartupPermissions logs before returning false.
     */
    public static final String[] startupPermissions = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * getPermissionKey matches arrays with Arrays.equals, so a caller's array matches one of these
     * groups only if it has the same elements in the same order.
     */
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE
    };

    private static final String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    private static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };

    private Context context;
    /**
     * Set only inside checkAllStartupPermissions, just before the permission request is made from
     * it.
     */
    private Activity activity;
    /**
     * Stays false below API 23, where checkAllStartupPermissions returns true without checking,
     * because runtime permission checks start at that level.
     */
    private boolean isVersion23OrHigher = false;

    public PermissionController(Context context) {
        this.context = context;
        if(Build.VERSION.SDK_INT >= 23) {
            this.isVersion23OrHigher = true;
        }
        Log.log(LOG_TAG, ": PermissionController : isVersion23orHigher=", this.isVersion23OrHigher);
    }

    /**
     * Returns false at the first startup permission not granted and true when all six are granted.
     * Below API 23 it returns true without any check, because Context.checkSelfPermission exists
     * only from API 23.
     */
    public static boolean hasAllStartupPermissions(Context context) {
        boolean isVersion23orHigher = false;
        if(Build.VERSION.SDK_INT >= 23) {
            isVersion23orHigher = true;
        }
        Log.log(LOG_TAG, ": hasAllStartupPermissions: isVersion23orHigher=", isVersion23orHigher);

        if(isVersion23orHigher) {
            for (String permission : startupPermissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.log(LOG_TAG, ": hasAllStartupPermissions: missing group permission=", permission);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true when nothing needs asking. Otherwise it starts an asynchronous request and
     * returns false before the user answers, so the outcome arrives later with code 201. For
     * example, if only RECORD_AUDIO and READ_PHONE_STATE are missing, exactly those two are
     * requested, in startup-array order.
     */
    public boolean checkAllStartupPermissions(Activity activity) {
        if(isVersion23OrHigher) {
            Log.log(LOG_TAG, ": checkAllStartupPermissions");
            this.activity = activity;

            ArrayList<String> permissionsList = new ArrayList<>();
            for (String permission : startupPermissions) {
                if (this.context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.log(LOG_TAG, ": checkSelfPermissions: missing group permission=", permission);
                    permissionsList.add(permission);
                }
            }
            if(permissionsList.size() > 0) {
                String[] permissionNeeded = permissionsList.toArray(new String[0]);
                // 201: startup permissions request code
                this.activity.requestPermissions(permissionNeeded, 201);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns group names for the denied entries of a 201 or 210 result, or an empty list for any
     * other code. Each name is matched by substring tests in a fixed order, and denied permissions
     * that match no test are dropped. Granted entries are ignored. The permissions and
     * grantResults arrays are read by the same index, so they must be paired entry for entry.
     */
    public ArrayList<String> collectDeniedPermissions(int requestCode, String[] permissions, int[] grantResults) {

        Log.logToSinks(LOG_TAG, ": onRequestPermissionsResult ");
        ArrayList<String> permissionsMissing = new ArrayList<>();
        // only the startup (201) and 210 request codes are handled here
        if (requestCode != 201 && requestCode != 210) {
            return permissionsMissing;
        }

        Log.log(LOG_TAG, ": onRequestPermissionsResult: REQUEST_CODE_STARTUP_PERMISSIONS");
        // Example: if READ_CONTACTS, RECORD_AUDIO and WRITE_CONTACTS are all denied, the list
        // grows to [Contacts], then [Contacts, Recording Audio], then [Recording Audio, Contacts].
        for (int i = 0; i < permissions.length; i++) {
            Log.log(LOG_TAG, ": onRequestPermissionsResult: permission=", permissions[i], " grantResults=", grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (permissions[i].contains("CAMERA")) {
                    // Removing before adding keeps each group name once and moves it to the end,
                    // so a name's position follows the last denied permission of its group.
                    permissionsMissing.remove("Camera");
                    permissionsMissing.add("Camera");
                } else if (permissions[i].contains("CONTACTS")) {
                    permissionsMissing.remove("Contacts");
                    permissionsMissing.add("Contacts");
                } else if (permissions[i].contains("PHONE") || permissions[i].contains("CALL_LOG")
                        || permissions[i].contains("PROCESS_OUTGOING_CALLS")) {
                    permissionsMissing.remove("Calling");
                    permissionsMissing.add("Calling");
                } else if (permissions[i].contains("STORAGE")) {
                    permissionsMissing.remove("Storage");
                    permissionsMissing.add("Storage");
                } else if (permissions[i].contains("RECORD_AUDIO")) {
                    permissionsMissing.remove("Recording Audio");
                    permissionsMissing.add("Recording Audio");
                } else if (permissions[i].contains("LOCATION")) {
                    permissionsMissing.remove("Location");
                    permissionsMissing.add("Location");
                }
            }
        }
        return permissionsMissing;
    }

    /**
     * This method is used for every time the app needs to display the permission dialog.
     */
    public static void showPermissionMissingDialog(Activity activity, boolean callSettings, ArrayList<String> permissionMissingList){
        Log.logToSinks(LOG_TAG, ": showPermissionMissingDialog ");
        // Nothing is shown for a null activity or a null or empty list. The message is the body
        // string followed by the text PermissionsFragment builds from the list.
        if(activity != null && permissionMissingList != null && permissionMissingList.size() > 0) {
            // A theme id of 0 makes the builder use the context's default alert dialog theme.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
            builder.setTitle(activity.getString(R.string.permission_dialog_title));
            builder.setMessage(activity.getString(R.string.permission_dialog_body) + PermissionsFragment.getKeysDisplayText(permissionMissingList));
            // With callSettings false, OK finishes the screen only when it is a
            // FileTransferActivity; any other activity stays open behind the dismissed dialog.
            builder.setPositiveButton(activity.getString(R.string.dialog_ok), new FinishActivityListener(callSettings, activity));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * This method is used for every time the app needs to display the permission dialog.
     */

    public static void showPermissionMissingDialog(Activity activity, boolean callSettings, PermissionType permissionMissing){
        Log.logToSinks(LOG_TAG, ": method showPermissionMissingDialog ");
        // A null type, or a type whose key name is null or empty, shows no dialog. The name is
        // looked up again to build the message.
        if(activity != null && permissionMissing != null
                && !TextUtils.isEmpty(PermissionsFragment.getKeyName(permissionMissing))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
            builder.setTitle(activity.getString(R.string.permission_dialog_title));
            builder.setMessage(activity.getString(R.string.permission_dialog_body) +
                    PermissionsFragment.getKeyName(permissionMissing));
            builder.setPositiveButton(activity.getString(R.string.dialog_ok),
                    new BackPressDialogListener(callSettings, activity));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

     /**
     * This method is used for every time the app needs to display the permission dialog.
     */

     public static void showPermissionMissingDialog(Fragment fragment, boolean callSettings, ArrayList<String> permissionMissingList){
        Log.logToSinks(LOG_TAG, ": showPermissionMissingDialog ");
        // Same checks and text as the activity list version, but the builder and strings come from
        // fragment.getContext(). With callSettings false, OK only dismisses the dialog.
        if(fragment != null && permissionMissingList != null && permissionMissingList.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), 0);
            builder.setTitle(fragment.getContext().getString(R.string.permission_dialog_title));
            builder.setMessage(fragment.getContext().getString(R.string.permission_dialog_body) + PermissionsFragment.getKeysDisplayText(permissionMissingList));
            builder.setPositiveButton(fragment.getContext().getString(R.string.dialog_ok),
                      new FragmentSettingsListener(callSettings, fragment));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * This method is used for every time the app needs to display the permission dialog.
     */

     public static void showPermissionMissingDialog(Fragment fragment, boolean callSettings, PermissionType permissionMissing){
        Log.logToSinks(LOG_TAG, ": method showPermissionMissingDialog ");
        // The key name must be non-empty, as in the activity version. OK opens settings only when
        // callSettings is true.
        if(fragment != null && permissionMissing != null
                && !TextUtils.isEmpty(PermissionsFragment.getKeyName(permissionMissing))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), 0);
            builder.setTitle(fragment.getContext().getString(R.string.permission_dialog_title));
            builder.setMessage(fragment.getContext().getString(R.string.permission_dialog_body) +
                    PermissionsFragment.getKeyName(permissionMissing));
            builder.setPositiveButton(fragment.getContext().getString(R.string.dialog_ok),
                    new FragmentSettingsAltListener(callSettings, fragment));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * This method is used to open settings activity for the application
     */

    public static void openSettingsApp(Activity activity) {

        Log.logToSinks(LOG_TAG, ": method openSettingsApp ");
        if(activity != null) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivityForResult(intent, 91);
        }
    }

    /**
     * This method is used to open settings activity for the application
     */

    public static void openSettingsApp(Fragment fragment) {
        if(fragment != null) {
            Log.logToSinks(LOG_TAG, ": method openSettingsApp ");
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", fragment.getContext().getPackageName(), null);
            intent.setData(uri);
            // Starting through the fragment delivers the code-91 result to the fragment's own
            // onActivityResult, not the activity's.
            fragment.startActivityForResult(intent, 91);
        }
    }

    /**
     * This method is used to check if the app can ask for
     * permission using shouldShowRequestPermissionRationale method.
     */

    public static boolean isNeverAskAgain(final Activity activity, final String permission) {
        boolean isNeverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        Log.logToSinks(LOG_TAG, ": method isNeverAskAgain : " + isNeverAskAgain);
        return isNeverAskAgain;
    }

    /*
    Method to verify permissions has been given to passed params before executing code that relies on the permission.
     */
    public static  boolean hasAllPermissionsGranted(Context context, String[] permissionsNeeded) {
        boolean isVersion23OrHigher = false;
        if (Build.VERSION.SDK_INT >= 23) {
            isVersion23OrHigher = true;
        }
        if (isVersion23OrHigher) {
            for (String permission : permissionsNeeded) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.log(LOG_TAG, ": hasAllPermissionsGranted: permission denied =", permission );
                    return false;
                }
            }
        }
        Log.log(LOG_TAG, ": hasAllPermissionsGranted: permission granted");
        return true;
    }

    /**
     * Scans every map entry for an array equal in content and order to permissionsNeeded. Returns
     * null when permissionsNeeded is null or nothing matches. If several entries match, the last
     * one in HashMap iteration order wins.
     */
    public static PermissionType getPermissionKey(final HashMap<PermissionType, String[]> permissionMap, String[] permissionsNeeded) {
        PermissionType permissionType = null;
        for(Map.Entry<PermissionType, String[]> entry : permissionMap.entrySet()) {
            if(permissionsNeeded != null && Arrays.equals(permissionsNeeded, entry.getValue())) {
                permissionType = entry.getKey();
                Log.logToSinks(LOG_TAG, "method getPermissionKey : " + permissionType.name());
            }
        }
        return permissionType;
    }

    /**
     * Only the first permission decides. The whole array is requested when that entry is not
     * granted and no rationale is due, but nothing is requested if it is already granted even
     * though later ones are missing. An empty array throws ArrayIndexOutOfBoundsException.
     */
    public static void requestPermissionsIfNeeded(final Activity activity, final String[] permissionsRequested, final int requestCode) {
        if(ContextCompat.checkSelfPermission(activity, permissionsRequested[0]) != PackageManager.PERMISSION_GRANTED  &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionsRequested[0])) {
            ActivityCompat.requestPermissions(activity, permissionsRequested, requestCode);
        }
    }
}
