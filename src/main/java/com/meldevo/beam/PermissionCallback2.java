/*
 * Reacts to the outcomes of a permission check for FileTransferActivity. If the permission may
 * still be asked for, or was denied before, it requests the whole permissions array again. If it
 * is disabled, a missing-permission dialog is shown. If it is granted, the activity records the
 * PermissionType. Each branch logs the PermissionType name rather than the string it receives.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.permission.PermissionCallback;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.utils.Log;

class PermissionCallback2 implements PermissionCallback {
    final FileTransferActivity fileTransferActivity;
	final PermissionType permission;
	final Activity activity;
	final String [] permissions;

	PermissionCallback2(FileTransferActivity fileTransferActivity, PermissionType permission, Activity activity,  String [] permissions){
		super();
		this.fileTransferActivity = fileTransferActivity;
		this.permission = permission;
		this.activity = activity;
		this.permissions = permissions;
	}
	
	@Override
	public void onPermissionAsk(String permission) {
		Log.logToSinks(fileTransferActivity.tag, ": method onPermissionAsk : permission =" + this.permission.name());
		//request the permission
		ActivityCompat.requestPermissions(activity, permissions, 81);
	}

	@Override
	public void onPermissionPreviouslyDenied(String permission) {
		Log.logToSinks(fileTransferActivity.tag, ": method onPermissionPreviouslyDenied : permission =" + this.permission.name());
		// Uses the same request code as onPermissionAsk, so both paths report back to the
		// activity's onRequestPermissionsResult under one code.
		ActivityCompat.requestPermissions(activity, permissions, 81);
	}

	@Override
	public void onPermissionDisabled(String permission){
		Log.logToSinks(fileTransferActivity.tag, ": method onPermissionDisabled : permission =" + this.permission.name());
		// The dialog learns whether the user chose never ask again, and it receives the names that
		// getDeniedPermissionNames yields for the array.
		PermissionController.showPermissionMissingDialog(fileTransferActivity, PermissionController.isNeverAskAgain(activity, permission), fileTransferActivity.getDeniedPermissionNames(permissions));
	}

	@Override
	public void onPermissionGranted(String permission) {
		//Permission granted/Enable
		fileTransferActivity.setGrantedPermission(this.permission);
		Log.logToSinks(fileTransferActivity.tag, ": method onPermissionGranted : permission =" + this.permission.name());
	}
}
