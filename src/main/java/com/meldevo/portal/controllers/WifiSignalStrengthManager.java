package com.meldevo.portal.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.meldevo.utils.Log;

import java.util.ArrayList;

/**
 * Passes each new Wi-Fi signal strength (RSSI, in dBm) to the registered callbacks. The system's
 * RSSI broadcast is listened to while at least one callback is registered.
 */
public class WifiSignalStrengthManager {

	/**
	 * Readings under the threshold count as the floor value: -100 dBm is the weakest level the
	 * platform's signal bars count.
	 */
	public static final int RSSI_THRESHOLD = -100;
	public static final int RSSI_FLOOR = -100;

	private final ArrayList<ResultCallback> callbacks = new ArrayList<ResultCallback>(2);
	private BroadcastReceiver receiver;

	public synchronized void register(ResultCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
		if (receiver == null) {
			receiver = new RssiReceiver();
			ActivityTracker.getAppContext().registerReceiver(receiver,
					new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
		}
	}

	public synchronized void unregister(ResultCallback callback) {
		callbacks.remove(callback);
		if (callbacks.isEmpty() && receiver != null) {
			try {
				ActivityTracker.getAppContext().unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			receiver = null;
		}
	}

	private void onRssiChanged(int rssi) {
		ResultCallback[] targets;
		synchronized (this) {
			targets = callbacks.toArray(new ResultCallback[callbacks.size()]);
		}
		Log.log("WifiSignalStrengthManager: onRssiChanged: rssi=", rssi, ", callbacks=", targets.length);
		for (ResultCallback callback : targets) {
			callback.onResult(rssi);
		}
	}

	private class RssiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRssiChanged(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, RSSI_FLOOR));
		}
	}
}
