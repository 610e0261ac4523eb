/*
 * Handles a pick from the autoconfig URL list. The clicked index selects an entry of the
 * activity's autoconfigUrls, which is written to the settings service under RCSe.Autoconfig.URL
 * and mirrored into the row's SettingItem.
 */
package com.meldevo.beam.serviceui;

import android.content.DialogInterface;
import android.os.RemoteException;

/**
 * Change the autoconfig URL.
 */
class AutoconfigChoiceListener implements DialogInterface.OnClickListener {
    final ServiceSettingsActivity activity;
    final SettingItem setting;

    AutoconfigChoiceListener(final ServiceSettingsActivity activity, final SettingItem setting) {
        this.activity = activity;
        this.setting = setting;
    }


    /**
     * {@inheritDoc}
     */
    public void onClick(final DialogInterface dialog, final int index) {

        // A RemoteException skips every later step, so the row, the restart flag and the changed
        // flag keep their old values; index is used directly on autoconfigUrls, so the dialog must
        // list the same entries in the same order.
        try {
            final String newValue = this.activity.autoconfigUrls[index];

            this.activity.settingsService.setSetting("RCSe.Autoconfig.URL", newValue);
            this.setting.value = newValue;
            this.activity.restartNeeded = true;
            this.activity.settingsAdapter.notifyDataSetChanged();
            this.activity.settingsChanged = true;
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }
}
