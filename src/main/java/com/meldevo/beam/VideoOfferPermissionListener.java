/*
 * Permission callback for one PermissionType in the video offer flow, bound to the activity and to
 * the full permission array to request. The ask and previously-denied cases both re-request the
 * whole array with request code 81, so the result comes back to the activity under that code. The
 * disabled case checks never-ask-again for the reported permission and shows a missing-permission
 * dialog that offers settings when it is true. The granted case records the type on the offer
 * activity.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.meldevo.beam.permission.PermissionCallback;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.utils.Log;

class VideoOfferPermissionListener implements PermissionCallback {
    final Activity activity;
    final PermissionType permission;
    final String[] permissions;
    final VideoOfferActivity offerActivity;

    VideoOfferPermissionListener(VideoOfferActivity offerActivity, final PermissionType permission, final Activity activity, final String[] permissions) {
        this.offerActivity = offerActivity;
        this.permission = permission;
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onPermissionAsk(String permission) {
        // this.permission is the enum field; the String parameter of the same name is not what
        // gets logged.
        Log.logToSinks("VideoOfferActivity","method onPermissionAsk : permission ="+this.permission.name());
        ActivityCompat.requestPermissions(activity, permissions, 81);
    }

    @Override
    public void onPermissionPreviouslyDenied(String permission) {
        Log.logToSinks("VideoOfferActivity","method onPermissionPreviouslyDenied : permission ="+this.permission.name());
        ActivityCompat.requestPermissions(activity, permissions, 81);
    }

    @Override
    public void onPermissionDisabled(String permission) {
        Log.logToSinks("VideoOfferActivity","method onPermissionDisabled : permission ="+this.permission.name());
        // Uses the String parameter, not the enum field, so the never-ask-again check is for the
        // exact permission reported to this callback.
        boolean showSettings = PermissionController.isNeverAskAgain(activity, permission);
        PermissionController.showPermissionMissingDialog(offerActivity, showSettings, PermissionsFragment.getPermissionNames(offerActivity.permissionsMap, permissions));
    }

    @Override
    public void onPermissionGranted(String permission) {
        offerActivity.setGrantedPermission(this.permission);
        Log.logToSinks("VideoOfferActivity","method onPermissionGranted : permission ="+this.permission.name());
    }
}
