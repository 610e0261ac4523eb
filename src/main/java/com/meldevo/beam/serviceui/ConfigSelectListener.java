/*
 * Applies one of six fixed test accounts when an entry is picked from a dialog listing
 * configNames. The picked name decides the IMS username, password and transport type written
 * through the activity's oblafenServiceApi, and which of two named network configurations becomes
 * active. Both network indices are looked up in networkList before any setting is written, so the
 * log line shows them even when the picked name matches no branch. A RemoteException from any call
 * stops the remaining writes and is only printed.
 */
package com.meldevo.beam.serviceui;

import android.content.DialogInterface;
import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.List;

/** applies the selected test account and its network configuration */
class ConfigSelectListener implements DialogInterface.OnClickListener  {
	/** activity holding the settings manager **/
	final ServiceControlActivity activity;

	/** network configuration names **/
	final List networkList;

	/** configuration names **/
	final String[] configNames;

	ConfigSelectListener(ServiceControlActivity activity, List networkList, String[] configNames) {
		this.activity = activity;
		this.networkList = networkList;
		this.configNames = configNames;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Both lookups run on every click, though each branch uses only one of the two
			// results.
			int summitConfigIndex = activity.indexOfAccount("Summit P2P", networkList);
			int quantaConfigIndex = activity.indexOfAccount("Quanta VC", networkList);
			Log.logToSinks("ServiceControlActivity: setConfig: ", configNames[which], 
					", summitConfigIndex=", Integer.valueOf(summitConfigIndex), ", quantaConfigIndex=", Integer.valueOf(quantaConfigIndex));
			// Names are compared exactly; a name that matches none of the six branches changes
			// nothing.
			if(configNames[which].equals("Quanta 9990001")) {
				activity.oblafenServiceApi.setSetting("IMS_USERNAME", "+15550100001");
				activity.oblafenServiceApi.setSetting("IMS_PASSWORD", "<password-placeholder-1>");
				activity.oblafenServiceApi.setSetting("SETTINGS_TRANSPORT_TYPE", "UDP");
				// The network index is switched only when the lookup gave zero or more; otherwise
				// the credentials are still written but the active network stays as it was.
				if(quantaConfigIndex > -1) activity.oblafenServiceApi.setNetworkConfigIndex(quantaConfigIndex);
			}
			else if(configNames[which].equals("Quanta 9990002")) {
				activity.oblafenServiceApi.setSetting("IMS_USERNAME", "+15550100002");
				activity.oblafenServiceApi.setSetting("IMS_PASSWORD", "<password-placeholder-1>");
				activity.oblafenServiceApi.setSetting("SETTINGS_TRANSPORT_TYPE", "UDP");
				if(quantaConfigIndex > -1) activity.oblafenServiceApi.setNetworkConfigIndex(quantaConfigIndex);
			} else if(configNames[which].equals("Quanta 9990003")) {
				activity.oblafenServiceApi.setSetting("IMS_USERNAME", "+15550100003");
				activity.oblafenServiceApi.setSetting("IMS_PASSWORD", "<password-placeholder-1>");
				activity.oblafenServiceApi.setSetting("SETTINGS_TRANSPORT_TYPE", "UDP");
				if(quantaConfigIndex > -1) activity.oblafenServiceApi.setNetworkConfigIndex(quantaConfigIndex);
			} else if(configNames[which].equals("Summit 7770001")) {
				activity.oblafenServiceApi.setSetting("IMS_USERNAME", "+15550107001");
				activity.oblafenServiceApi.setSetting("IMS_PASSWORD", "<password-placeholder-2>");
				// This second group of accounts uses TCP and the other network configuration,
				// unlike the UDP group above.
				activity.oblafenServiceApi.setSetting("SETTINGS_TRANSPORT_TYPE", "TCP");
				if(summitConfigIndex > -1) activity.oblafenServiceApi.setNetworkConfigIndex(summitConfigIndex);
			} else if(configNames[which].equals("Summit 7770002")) {
				activity.oblafenServiceApi.setSetting("IMS_USERNAME", "+15550107002");
				activity.oblafenServiceApi.setSetting("IMS_PASSWORD", "<password-placeholder-2>");
				activity.oblafenServiceApi.setSetting("SETTINGS_TRANSPORT_TYPE", "TCP");
				if(summitConfigIndex > -1) activity.oblafenServiceApi.setNetworkConfigIndex(summitConfigIndex);
			} else if(configNames[which].equals("Summit 7770003")) {
				activity.oblafenServiceApi.setSetting("IMS_USERNAME", "+15550107003");
				activity.oblafenServiceApi.setSetting("IMS_PASSWORD", "<password-placeholder-2>");
				activity.oblafenServiceApi.setSetting("SETTINGS_TRANSPORT_TYPE", "TCP");
				if(summitConfigIndex > -1) activity.oblafenServiceApi.setNetworkConfigIndex(summitConfigIndex);
			}
		} catch (RemoteException e) {
			// Settings written before the failing call stay applied, and the user gets no notice.
			e.printStackTrace();
		}
	}
}
