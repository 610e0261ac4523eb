/*
 * Applies a pick from a list of string choices to one setting row, saving it through the activity
 * when its flag is 0 and refreshing the list.
 */
package com.meldevo.beam.serviceui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.technologyservices.cme.R;

/**
 * Handler for picking a single network setting.
 */
class ValueChoiceListener implements DialogInterface.OnClickListener {
   final ServiceSettingsActivity activity;
   final SettingItem   setting;
   final String []     choices;

   ValueChoiceListener( final ServiceSettingsActivity activity, final SettingItem setting, final String []choices ) {
      this.activity = activity;
      this.setting = setting;
      this.choices = choices;
   }

   public void onClick( final DialogInterface dialog, final int index ) {
      // The restart and changed flags are raised before the connection check, so they are set even
      // when no service is connected and the value stays as it was.
      this.activity.restartNeeded = true;
      this.activity.settingsChanged = true;
      if( this.activity.settingsService == null ) {
         Toast.makeText(this.activity, this.activity.getString(R.string.service_settings_no_conn), Toast.LENGTH_LONG).show();
      } else {
         // choices is indexed with the clicked position, so it must be the same array, in the same
         // order, that the dialog lists.
         final String newValue = choices[index];

         setting.value = newValue;
         this.activity.restartNeeded = true;

         if( setting.flag == 0 ) {
            this.activity.saveSetting(this.setting);
         }

         this.activity.settingsAdapter.notifyDataSetChanged();
      }
   }
}
