/*
 * Permission callback for the contact card that reacts to each outcome of a permission check for
 * one PermissionType. Asking, and asking again after an earlier denial, both request the whole
 * permissions array with request code 81, so the activity's permission result handler receives the
 * results under that code. A disabled permission instead shows the missing-permission dialog,
 * listing the names that PermissionsFragment.getPermissionNames returns for the card's pending
 * permissions and this array. A grant is recorded on the card.
 */
package com.meldevo.beam;

import java.util.ArrayList;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.meldevo.beam.permission.PermissionCallback;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.utils.Log;

class ContactPermissionCallback implements PermissionCallback {

    final ContactCardFragment contactCard;
    final PermissionType permission;
    final Activity activity;
    final String[] permissions;

    ContactPermissionCallback(ContactCardFragment contactCard, PermissionType permission, Activity activity, String[] permissions) {
        this.contactCard = contactCard;
        this.permission = permission;
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onPermissionAsk(String permission) {
        // The logged name comes from the stored PermissionType, not from the string argument.
        Log.logToSinks("ContactCardFragment", "method onPermissionAsk : permission =" + this.permission.name());
        ActivityCompat.requestPermissions(activity, permissions, 81);
    }

    @Override
    public void onPermissionPreviouslyDenied(String permission) {
        Log.logToSinks("ContactCardFragment", "method onPermissionPreviouslyDenied : permission =" + this.permission.name());
        ActivityCompat.requestPermissions(activity, permissions, 81);
    }

    @Override
    public void onPermissionDisabled(String permission) {
        Log.logToSinks("ContactCardFragment", "method onPermissionDisabled : permission =" + this.permission.name());
        // neverAskAgain is checked only for the single permission passed in, while the dialog
        // lists names drawn from the whole array.
        boolean neverAskAgain = PermissionController.isNeverAskAgain(activity, permission);
        ArrayList<String> names = PermissionsFragment.getPermissionNames(contactCard.pendingPermissions, permissions);
        PermissionController.showPermissionMissingDialog(contactCard, neverAskAgain, names);
    }

    @Override
    public void onPermissionGranted(String permission) {
        contactCard.setGrantedPermission(this.permission);
        Log.logToSinks("ContactCardFragment", "method onPermissionGranted : permission =" + this.permission.name());
    }
}
