/*
 * Cancels the app's notifications and then closes the disconnect dialog and exits the app when the
 * timer fires, so an unanswered alert shuts the app down.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.avatar.NotificationsHelper;

import java.util.TimerTask;

class AlertTimeoutTask extends TimerTask {
final AlertActivity activity;

/**
 * @param alertActivity
 */
AlertTimeoutTask(AlertActivity alertActivity) {
	activity = alertActivity;
}

@Override
public void run() {

	try {
		NotificationsHelper n = NotificationsHelper
				.getInstance();
		if (n != null) {
			n.cancelNotifications();
		}
	}
	catch (Throwable e) {
		e.printStackTrace();
	}
	finally {
		// Runs in finally so the dialog is closed and the app exits even when getting or
		// cancelling notifications throws.
		try {
			activity.disconnectDialog.cancel();
			BeamApp.exitApp((Activity) activity);

		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
}
