package com.meldevo.beam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.settings.MonitoringStub;

class OblafenServiceConnection implements ServiceConnection {
	final UserAgreementActivity activity;

	OblafenServiceConnection(UserAgreementActivity activity) {
		this.activity = activity;
	}

	/**
	 * The agreement dialog is shown only after the service interface arrives, so its actions have
	 * a service to call.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.oblafenService = MonitoringStub.asInterface(service);
		activity.showUserAgreementDialog();
	}

	public void onServiceDisconnected(ComponentName name) {
		// oblafenService is null whenever the service is down, so every user must check for null.
		activity.oblafenService = null;
	}
}
