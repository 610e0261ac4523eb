/*
 * Permission-check callback for the in-call activity. The ask and previously-denied states both
 * issue a runtime request, with code 81, for the whole stored permission array. The disabled state
 * shows the missing-permission dialog, and a grant records the stored PermissionType on the
 * activity. Each callback logs the stored PermissionType name, not the permissionName argument.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.permission.PermissionCallback;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.utils.Log;

class PermissionRequestListener implements PermissionCallback {
   final PermissionType permission;
   final String[] permissions;
   final Activity hostActivity;
   final DialerInCallActivity activity;

   PermissionRequestListener(DialerInCallActivity activity, PermissionType permission, Activity hostActivity, String[] permissions) {
      this.activity = activity;
      this.permission = permission;
      this.hostActivity = hostActivity;
      this.permissions = permissions;
   }

   @Override
   public void onPermissionAsk(String permissionName) {
    Log.logToSinks(this.activity.tag, "method onPermissionAsk : permission =" + this.permission.name());

      // Request code 81 lets the host activity match the result in onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this.hostActivity, permissions, 81);
   }

   @Override
   public void onPermissionPreviouslyDenied(String permissionName) {
      Log.logToSinks(this.activity.tag, "method onPermissionPreviouslyDenied : permission =" + this.permission.name());
      // A previous denial is handled like a first ask, and the request is sent again with no extra
      // explanation here.
      ActivityCompat.requestPermissions(this.hostActivity, permissions, 81);
   }

   @Override
   public void onPermissionDisabled(String permissionName) {
      Log.logToSinks(this.activity.tag, "method onPermissionDisabled : permission =" + this.permission.name());
      // The isNeverAskAgain result sets how the dialog presents the missing permissions, which are
      // named from the activity's pendingPermissions and this request's array.
      boolean showRationale = PermissionController.isNeverAskAgain(this.hostActivity, permissionName);
      PermissionController.showPermissionMissingDialog(this.activity, showRationale, PermissionsFragment.getPermissionNames(this.activity.pendingPermissions, this.permissions));
   }

   @Override
   public void onPermissionGranted(String permissionName) {
      this.activity.setGrantedPermission(this.permission);
      Log.logToSinks(this.activity.tag, "method onPermissionGranted : permission =" + this.permission.name());
   }
}
