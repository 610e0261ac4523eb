/*
 * Reacts to each outcome of a permission check for the incoming-call screen. The ask and
 * previously-denied outcomes both request the whole permissions array with the same request code,
 * so the activity's result callback cannot tell them apart. A disabled permission shows the
 * missing-permission dialog instead, and a grant is handed to the fragment. Each outcome is logged
 * with the name of the stored PermissionType, not with the string the callback receives.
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

class PermissionRequestHandler implements PermissionCallback {
	final IncomingVoiceCallFragment	owner;
	final PermissionType			permission;
	final Activity								activity;
	/**
	 * Every permission in this array is requested together, and the dialog's display names are
	 * looked up from this same array through the fragment's permissionMap.
	 */
	final String[]								permissions;

	PermissionRequestHandler(final IncomingVoiceCallFragment owner,
			final PermissionType permission, final Activity activity,
			final String[] permissions) {

		this.owner = owner;
		this.permission = permission;
		this.activity = activity;
		this.permissions = permissions;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.beam.Tracing.permission.PermissionCallback#onPermissionAsk(java.lang
	 * .String)
	 */
	@Override
	public void onPermissionAsk(final String permission) {

		Log.logToSinks("IncomingVoiceCallFragment",
				"method onPermissionAsk : permission =" + this.permission.name());
		ActivityCompat.requestPermissions(this.activity, this.permissions,
				81);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.beam.Tracing.permission.PermissionCallback#onPermissionPreviouslyDenied
	 * (java.lang.String)
	 */
	@Override
	public void onPermissionPreviouslyDenied(final String permission) {

		Log.logToSinks("IncomingVoiceCallFragment",
				"method onPermissionPreviouslyDenied : permission ="
						+ this.permission.name());
		ActivityCompat.requestPermissions(this.activity, this.permissions,
				81);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.beam.Tracing.permission.PermissionCallback#onPermissionDisabled(java
	 * .lang.String)
	 */
	@Override
	public void onPermissionDisabled(final String permission) {

		Log.logToSinks("IncomingVoiceCallFragment",
				"method onPermissionDisabled : permission =" + this.permission.name());
		// This check uses the permission string the callback received. Its never-ask-again result
		// is passed to the dialog together with the display names of every requested permission.
		final boolean permissionChecked = PermissionController.isNeverAskAgain(
				this.activity, permission);
		PermissionController.showPermissionMissingDialog(this.owner, permissionChecked,
				PermissionsFragment.getPermissionNames(
						this.owner.permissionMap, this.permissions));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.beam.Tracing.permission.PermissionCallback#onPermissionGranted(java
	 * .lang.String)
	 */
	@Override
	public void onPermissionGranted(final String permission) {
		// The fragment is told about the grant before the log line is written. It receives the
		// stored type, not the reported string.
		this.owner.handlePermissionGranted(this.permission);
		Log.logToSinks("IncomingVoiceCallFragment",
				"method onPermissionGranted : permission =" + this.permission.name());

	}

}
