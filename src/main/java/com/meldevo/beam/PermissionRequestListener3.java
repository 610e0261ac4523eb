/*
 * Callback for one permission check started from the video call screen. If the permission still
 * needs asking or was denied before, it requests the whole stored permission array from the
 * system. If the permission is disabled, it shows the missing-permission dialog, with readable
 * names looked up in the activity's permission map. If granted, it records the permission type on
 * the activity. Each outcome is logged with the stored permission type's name, not the string
 * argument.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.meldevo.beam.permission.PermissionCallback;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.utils.Log;

class PermissionRequestListener3 implements PermissionCallback {

    PermissionRequestListener3(VideoCallActivity owner, PermissionType permission, Activity activity, String[] tempPermission) {
        this.owner = owner;
        this.permission = permission;
        this.activity = activity;
        this.tempPermission = tempPermission;
    }

    final VideoCallActivity owner;
    final PermissionType permission;
    final Activity activity;
    final String[] tempPermission;

    @Override
    public void onPermissionAsk(String permission) {
        Log.logToSinks("VideoCallActivity", "method onPermissionAsk : permission =" + this.permission.name());
        // Requests tempPermission rather than the single permission string passed in, using
        // request code 81. The system's answer comes back to the activity tagged with that same
        // code.
        ActivityCompat.requestPermissions(activity, tempPermission, 81);
    }

    @Override
    public void onPermissionPreviouslyDenied(String permission) {
        Log.logToSinks("VideoCallActivity", "method onPermissionPreviouslyDenied : permission =" + this.permission.name());
        ActivityCompat.requestPermissions(activity, tempPermission, 81);
    }

    @Override
    public void onPermissionDisabled(String permission) {
        Log.logToSinks("VideoCallActivity", "method onPermissionDisabled : permission =" + this.permission.name());
        // Whether the user chose never ask again is passed to the dialog together with the
        // permission names.
        boolean neverAskAgain = PermissionController.isNeverAskAgain(activity, permission);
        PermissionController.showPermissionMissingDialog(owner, neverAskAgain, PermissionsFragment.getPermissionNames(owner.permissionMap, tempPermission));
    }

    @Override
    public void onPermissionGranted(String permission) {
        owner.setGrantedPermission(this.permission);
        Log.logToSinks("VideoCallActivity", "method onPermissionGranted : permission =" + this.permission.name());
    }
}
