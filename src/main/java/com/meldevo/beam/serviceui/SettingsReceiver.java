/*
 * Starts loading settings from a file when a broadcast with the LOAD_SETTINGS action arrives. The
 * intent's fileUrl extra is stored on the receiver, and a SettingsFileLoader, given this receiver
 * and the context, runs on a new thread so that onReceive returns at once.
 */
package com.meldevo.beam.serviceui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

public class SettingsReceiver extends BroadcastReceiver {

	String fileUrl;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.log("SettingsReceiver : onReceive");
		
		if(intent.getAction().equals("com.meldevo.beam.serviceui.intent.action.LOAD_SETTINGS")) {
			fileUrl = intent.getStringExtra("fileUrl");
			SettingsFileLoader settingsLoader = new SettingsFileLoader(this);
			settingsLoader.setContext(context);
			Thread loaderThread = new Thread(settingsLoader);
			loaderThread.start();

		}
	}

}
