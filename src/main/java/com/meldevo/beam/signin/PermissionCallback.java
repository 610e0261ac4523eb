/*
 * Receives the outcome of PermissionHelper.checkPermission for one permission group and reports it
 * to the owning PermissionsFragment. When the permission still has to be asked, it requests the
 * whole group with request code 12, and the answer arrives in the fragment's
 * onRequestPermissionsResult. When the permission is already granted or disabled, it builds a
 * PermissionResult with status 101, 100 or 102 and hands it to addPermission, which records the
 * result and schedules the next group.
 */
package com.meldevo.beam.signin;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.meldevo.beam.models.PermissionResult;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.utils.Log;

class PermissionCallback implements com.meldevo.beam.permission.PermissionCallback {
    final PermissionsFragment owner;
    final Activity activity;
    final String[] requestedPermissions;
    final PermissionType permissionType;

    PermissionCallback(PermissionsFragment owner, Activity activity, String[] requestedPermissions, PermissionType permissionType) {
        this.owner = owner;
        this.activity = activity;
        this.requestedPermissions = requestedPermissions;
        this.permissionType = permissionType;
    }

    public void onPermissionAsk(String permission) {
        Log.logToSinks(PermissionsFragment.LOG_TAG, "method onPermissionAsk");
        // The whole group array is requested, not just the permission that was checked, so for
        // example both storage entries are asked for together.
        ActivityCompat.requestPermissions(this.activity, this.requestedPermissions, 12);
    }

    public void onPermissionPreviouslyDenied(String permission) {
        Log.logToSinks(PermissionsFragment.LOG_TAG, "method onPermissionPreviouslyDenied");
        ActivityCompat.requestPermissions(this.activity, this.requestedPermissions, 12);
    }

    public void onPermissionDisabled(String permission) {
        // Overwrites the fragment's shared rationaleShown flag. The flag then picks the status:
        // 102 when isNeverAskAgain reports true, 100 otherwise.
        owner.rationaleShown = PermissionController.isNeverAskAgain(owner.getActivity(), permission);
        PermissionResult option;
        if (owner.rationaleShown) {
            option = new PermissionResult(this.permissionType, this.requestedPermissions, 102);
            owner.addPermission(option);
            Log.logToSinks(PermissionsFragment.LOG_TAG, "method onPermissionDisabled : permission =" + option.getName());
            return;
        }
        option = new PermissionResult(this.permissionType, this.requestedPermissions, 100);
        owner.addPermission(option);
        Log.logToSinks(PermissionsFragment.LOG_TAG, "method onPermissionDisabled : permission =" + option.getName());
    }

    public void onPermissionGranted(String permission) {
        // Status 101 marks the group as granted; getStatusLabel logs it as "Allow".
        PermissionResult option = new PermissionResult(this.permissionType, this.requestedPermissions, 101);
        owner.addPermission(option);
        Log.logToSinks(PermissionsFragment.LOG_TAG, "method onPermissionGranted : permission =" + option.getName());
    }
}
