/*
 * Passes the user's packet-loss simulation choice to the running client and to the network
 * configuration under the key SocketSendSimulation.rule. When simulation is off it writes an empty
 * rule; when it is on it writes the stored pattern. Either target may be null and is then skipped.
 */
package oblafen.config;

import android.content.Context;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;

public class PacketLossSettings {

	// default video resolution: width, height
    public final static int[] defaultResolution = { 320, 240 };

	public static void setPacketLossRule(final Context context, final OblafenClient oblafenClient, final NetworkConfig networkConfig) {
		boolean isPacketLossEnabled = PreferencesController.isPacketLossSimulationEnabled(context.getApplicationContext());
		String packetLossPattern = PreferencesController.getPreference(context.getApplicationContext(), "USER_PREF_PACKETLOSS_PATTERN", null);
		Log.logToSinks("OblafenSettings: setPacketLossRule: isPacketLossEnabled=", isPacketLossEnabled, ", packetLossPattern=", packetLossPattern);
		// Both branches write the same key to both targets, so turning simulation off replaces any
		// earlier pattern with an empty rule instead of leaving the old one in place.
		if (!isPacketLossEnabled) {
			if (oblafenClient != null) {
				oblafenClient.setConfig("SocketSendSimulation.rule", "");
			}
			if (networkConfig != null) {
				networkConfig.setValue("SocketSendSimulation.rule", "");
			}
		}
		else {
			if (oblafenClient != null) {
				oblafenClient.setConfig("SocketSendSimulation.rule", packetLossPattern);
			}
			if (networkConfig != null) {
				networkConfig.setValue("SocketSendSimulation.rule", packetLossPattern);
			}
		}
	}
}
