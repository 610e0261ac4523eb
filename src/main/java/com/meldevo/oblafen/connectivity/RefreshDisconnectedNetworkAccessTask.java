/*
 * Background thread that polls the shared NetworkSelectionManager for a usable network. It asks
 * the client to refresh connection state once a network is connected or connecting.
 */
package com.meldevo.oblafen.connectivity;

import android.net.NetworkInfo;

import com.meldevo.utils.Log;

import oblafen.OblafenClient;

public class RefreshDisconnectedNetworkAccessTask extends Thread {
	private NetworkSelectionManager networkSelectionManager;
	private static String TAG = "RefreshDisconnectedNetworkAccessTask";
	private NetworkInfo info;
	private OblafenClient oblafenClient;

	public RefreshDisconnectedNetworkAccessTask(OblafenClient oblafenClient) {
		networkSelectionManager = NetworkSelectionManager.getInstance();
		this.oblafenClient = oblafenClient;
	}

	public void run() {
		// At most 5 checks, each failed one followed by 500 ms of sleep, about 2.5 s in all. If
		// none succeeds, the thread ends without telling the client.
		int maxretry = 5;

		for (int retry = 0; retry < maxretry; retry++) {
			info = networkSelectionManager.getCurrentNetworkInfo();
			Log.log(TAG, ": run: currentNetworkInfo=", info);
			if ((info != null) && info.isConnectedOrConnecting()) {
				oblafenClient.refreshNetworkConnectionState(-1);
				break;
			} else {
				Log.log(TAG, ": run: not Connecting or Connected, nbRetry=",
						retry);
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
