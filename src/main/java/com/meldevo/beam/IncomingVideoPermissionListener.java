/*
 * Receives the outcome of a permission check for one PermissionType and acts on
 * IncomingVideoOverVowifiActivity. When the permission should be asked, including after an earlier
 * denial, it requests the whole stored permission array with request code 81, so the answer
 * reaches permissionsActivity's onRequestPermissionsResult under that code. When the permission is
 * disabled, it records whether the system will no longer prompt and shows the missing-permission
 * dialog with the readable names. When it is granted, it marks the permission on the activity.
 * Each log line names the PermissionType rather than the permissionName argument.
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

/**
 * Listener for the callback of a request for permissions.
 */
class IncomingVideoPermissionListener implements  PermissionCallback {
	final IncomingVideoOverVowifiActivity activity;
	final PermissionType permission;
	final Activity permissionsActivity;
	/**
	 * Requested as one batch, so asking for one type can prompt for every permission in this
	 * array.
	 */
	final String[] permissionsArray;

	IncomingVideoPermissionListener(IncomingVideoOverVowifiActivity activity, PermissionType permission, Activity permissionsActivity, String[] permissionsArray) {
		this.activity = activity;
		this.permission = permission;
		this.permissionsActivity = permissionsActivity;
		this.permissionsArray = permissionsArray;
	}

	@Override
	public void onPermissionAsk(String permissionName) {
		Log.logToSinks("IncomingVideoOverVowifiActivity", "method onPermissionAsk : permission =" + permission.name());
		ActivityCompat.requestPermissions(permissionsActivity, permissionsArray, 81);
	}

	@Override
	public void onPermissionPreviouslyDenied(String permissionName) {
		Log.logToSinks("IncomingVideoOverVowifiActivity", "method onPermissionPreviouslyDenied : permission =" + permission.name());
		ActivityCompat.requestPermissions(permissionsActivity, permissionsArray, 81);
	}

	@Override
	public void onPermissionDisabled(String permissionName) {
		Log.logToSinks("IncomingVideoOverVowifiActivity", "method onPermissionDisabled : permission =" + permission.name());
		// Stored on the activity and passed straight to the dialog together with the names
		// resolved from permissionsByType.
		activity.permissionDenied = PermissionController.isNeverAskAgain(permissionsActivity, permissionName);
		PermissionController.showPermissionMissingDialog(activity, activity.permissionDenied, PermissionsFragment.getPermissionNames(activity.permissionsByType, permissionsArray));
	}

	@Override
	public void onPermissionGranted(String permissionName) {
		activity.setGrantedPermission(permission);
		Log.logToSinks("IncomingVideoOverVowifiActivity", "method onPermissionGranted : permission =" + permission.name());
	}
}
