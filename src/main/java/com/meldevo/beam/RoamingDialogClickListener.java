/*
 * Handles a click on the roaming dialog. It dismisses the dialog, saves the checkbox state as the
 * second roaming flag, with true always passed as the first, and finishes the activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class RoamingDialogClickListener implements DialogInterface.OnClickListener {

	final AllowRoamingDialogActivity activity;
	final CheckBox roamingCheckBox;

	RoamingDialogClickListener(AllowRoamingDialogActivity oThis, CheckBox chkbox) {
		this.activity = oThis;
		this.roamingCheckBox = chkbox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			if (roamingCheckBox.isChecked()) {
				activity.settingsService.setRoamingAllowed(true, true);
			} else {
				activity.settingsService.setRoamingAllowed(true, false);
			}
			Log.log("SignInServiceActivity: roamingOnClick: isRegistering=",
					activity.settingsService.isRegistering());
			activity.finish();
		} catch (Exception ex) {
			ex.printStackTrace();
			ActivityTracker.showDialog(activity, activity.getString(R.string.dialog_error),
					activity.getString(R.string.signin_service_failed), true);
		}
	}
}
