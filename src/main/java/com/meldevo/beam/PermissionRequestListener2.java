/*
 * Permission callback for one permission type, acting for FileTransferOptionsFragment. The ask and
 * previously-denied outcomes both request the whole permissions array from the activity with
 * request code 81. The disabled outcome shows the missing-permission dialog, and a grant is
 * recorded on the fragment. Each outcome is logged with the permission type's name.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.permission.PermissionCallback;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.utils.Log;

class PermissionRequestListener2 implements PermissionCallback
{
   final FileTransferOptionsFragment fragment;
   final PermissionType permission;
   final Activity activity;
   /**
    * The full set requested together; the disabled branch also turns it into the list of denied
    * names for the dialog.
    */
   final String[] permissions;


   PermissionRequestListener2(FileTransferOptionsFragment fileTransferOptionsFragment, PermissionType permission, Activity activity, String[] permissions)
   {
      fragment = fileTransferOptionsFragment;
      this.permission = permission;
      this.activity = activity;
      this.permissions = permissions;
   }

   @Override
   public void onPermissionAsk(String permissionName)
   {
      Log.logToSinks("FileTransferOptionsFragment", "method onPermissionAsk : permission =" + permission.name());
      ActivityCompat.requestPermissions(activity, permissions, 81);
   }

   @Override
   public void onPermissionPreviouslyDenied(String permissionName)
   {
      Log.logToSinks("FileTransferOptionsFragment", "method onPermissionPreviouslyDenied : permission =" + permission.name());
      ActivityCompat.requestPermissions(activity, permissions, 81);
   }

   @Override
   public void onPermissionDisabled(String permssn)
   {
      Log.logToSinks("FileTransferOptionsFragment", "method onPermissionDisabled : permission =" + permission.name());
      // The never-ask-again result is handed to the dialog, so it can tell whether the user must
      // grant the permission explicitly rather than through another system prompt.
      boolean shouldAskExplicitly = PermissionController.isNeverAskAgain(activity,permssn);
      PermissionController.showPermissionMissingDialog(fragment, shouldAskExplicitly, fragment.getPermissionNamesDenied(permissions));
   }

   @Override
   public void onPermissionGranted(String permsn)
   {
      fragment.setGrantedPermission(permission);
      Log.logToSinks("FileTransferOptionsFragment", "method onPermissionGranted : permission =" + permission.name());
   }
}
