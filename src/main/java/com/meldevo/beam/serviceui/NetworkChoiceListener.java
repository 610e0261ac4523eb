/*
 * Applies a network configuration choice. The clicked position is sent to the settings service as
 * the network config index and stored as selectedNetworkIndex, which SettingsAdapter uses to show
 * the network's name.
 */
package com.meldevo.beam.serviceui;

import android.content.DialogInterface;
import android.os.RemoteException;

/**
 * Picks the network config.
 */
class NetworkChoiceListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;


    NetworkChoiceListener(final ServiceSettingsActivity activity) {
        this.activity = activity;
    }


    /**
     * The user selected a value.
     */
    public void onClick(final DialogInterface dialog, final int which) {
        // A RemoteException leaves selectedNetworkIndex and the flags unchanged, so the list keeps
        // showing the old network.
        try {
            this.activity.settingsService.setNetworkConfigIndex(which);
            this.activity.selectedNetworkIndex = which;
            this.activity.restartNeeded = true;
            this.activity.settingsAdapter.notifyDataSetChanged();
            this.activity.settingsChanged = true;
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }
}
