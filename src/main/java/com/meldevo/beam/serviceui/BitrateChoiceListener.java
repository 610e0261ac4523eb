/*
 * Applies a choice from the audio bitrate list by index into
 * ServiceSettingsActivity.audioBitrateValues, updating the row and marking a restart as needed.
 */
package com.meldevo.beam.serviceui;

import android.content.DialogInterface;

/**
 * Pick the bitrate.
 */
class BitrateChoiceListener implements DialogInterface.OnClickListener {
	final SettingItem setting;
	final ServiceSettingsActivity activity;
	
	BitrateChoiceListener(final ServiceSettingsActivity activity, final SettingItem setting) {
		this.activity = activity;
		this.setting = setting;
	}
	
	
	/**
	 * Selected a value.
	 */
	public void onClick(final DialogInterface dialog, final int index) {
		final String newValue = ServiceSettingsActivity.audioBitrateValues[index];
		setting.value = newValue;
		activity.restartNeeded = true;

		// Only flag-0 settings are saved here; other rows keep the new value in memory, shown by
		// the list refresh below.
		if( setting.flag == 0 ) {
			activity.saveSetting(setting);
		}
		
		activity.settingsAdapter.notifyDataSetChanged();
	}
}
