/*
 * Handles one permission check for the call log detail fragment. The ask and previously-denied
 * cases both request the stored permission set through the activity, with request code 81. The
 * disabled case shows a missing-permission dialog listing readable names for the stored
 * permissions. The granted case records the permission type on the fragment. Log lines name the
 * stored PermissionType, not the string passed to each callback.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.permission.PermissionController;
import java.util.ArrayList;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.utils.Log;

class PermissionCallback implements com.meldevo.beam.permission.PermissionCallback
{
    final CallLogDetailFragment fragment;
    final PermissionType permission;
    final Activity activity;
    final String[] permissions;

    PermissionCallback(CallLogDetailFragment callLogDetailFragment, PermissionType permission, Activity activity, String[] permissions)
    {
        fragment = callLogDetailFragment;
        this.permission = permission;
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onPermissionAsk(String permission)
    {
        Log.logToSinks("CallLogDetailFragment", "method onPermissionAsk : permission =" + this.permission.name());

        // The result comes back through the activity's permission result callback with request
        // code 81, so that handler must check for this same code.
        ActivityCompat.requestPermissions(activity, permissions, 81);
    }

    @Override
    public void onPermissionPreviouslyDenied(String permission)
    {
        Log.logToSinks("CallLogDetailFragment", "method onPermissionPreviouslyDenied : permission =" + this.permission.name());

        ActivityCompat.requestPermissions(activity, permissions, 81);
    }

    @Override
    public void onPermissionDisabled(String permission)
    {
        Log.logToSinks("CallLogDetailFragment", "method onPermissionDisabled : permission =" + this.permission.name());

        // Unlike the log lines, the never-ask-again check uses the permission string passed to
        // this callback.
        boolean showRequestPermissions = PermissionController.isNeverAskAgain(activity, permission);
        ArrayList<String> permissionText = PermissionsFragment.getPermissionNames(fragment.permissionMap, permissions);
        PermissionController.showPermissionMissingDialog(fragment, showRequestPermissions, permissionText);
    }

    @Override
    public void onPermissionGranted(String permission)
    {
        // Records the PermissionType given at construction, not the permission string passed in.
        fragment.setGrantedPermission(this.permission);

        Log.logToSinks("CallLogDetailFragment", "method onPermissionGranted : permission =" + this.permission.name());
    }
}
