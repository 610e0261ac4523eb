/*
 * Applies a choice from the video bitrate list. The clicked index picks from
 * ServiceSettingsActivity.videoBitrateValues, the row takes that value, a restart is marked as
 * needed, and the setting is saved.
 */
package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Selection handler for bandwidth settings.
 */
class BandwidthChoiceListener implements DialogInterface.OnClickListener {
   final SettingItem setting;
   final ServiceSettingsActivity activity;

   BandwidthChoiceListener( final ServiceSettingsActivity activity, final SettingItem setting ) {
      this.activity = activity;
      this.setting = setting;
   }

   public void onClick( final DialogInterface dialog, final int index ) {
      final String newValue = ServiceSettingsActivity.videoBitrateValues[index];
      setting.value = newValue;
      activity.restartNeeded = true;
      // Unlike the other choice listeners here, this saves whatever the setting's flag is.
      activity.saveSetting(setting);
      activity.settingsAdapter.notifyDataSetChanged();
   }
}
