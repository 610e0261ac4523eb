/*
 * Binds the confirmation activity to the monitoring service. On connect it stores the service
 * interface and shows the confirmation dialog unless the activity is finishing. On disconnect it
 * sets the reference back to null.
 */
package com.meldevo.beam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.settings.MonitoringStub;

class ConfirmationServiceConnection implements ServiceConnection {
	final UserAgreementConfirmationActivity activity;

	ConfirmationServiceConnection(UserAgreementConfirmationActivity activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.oblafenService = MonitoringStub.asInterface(service);
		if (!activity.isFinishing()) {
			activity.showConfirmationDialog();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.oblafenService = null;
	}
}
