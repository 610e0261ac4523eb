/*
 * Runs when the user declines turning on WiFi calling. It finishes the dialog's activity, and when
 * the never-show-again box is ticked it saves false under the dialog preference. It then places
 * the call through UiCommons.placeCsCall.
 */
package com.meldevo.beam;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import oblafen.Uri;

class WifiCallingRejectTask extends RunnableTask
{
	final WifiCallingContinueListener	dialog;

	WifiCallingRejectTask(WifiCallingContinueListener dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void doRun()
	{
		this.dialog.activity.finish();
		boolean neverShowAgain = this.dialog.neverShowAgainCheckBox.isChecked();
		Log.info("AlertDialog: reject turning on WiFiCalling: neverShowAgain=",
				Boolean.valueOf(neverShowAgain));

		if (neverShowAgain)
		{
			PreferencesController.setPreference(this.dialog.activity,
					"USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG",
					false);
		}
		// The number gets a tel: prefix, so 5551234 becomes tel:5551234.
		UiCommons.placeCsCall(this.dialog.activity,
				new Uri(new StringBuilder().append("tel:").append(
						this.dialog.phoneNumber).toString()));
	}
}
