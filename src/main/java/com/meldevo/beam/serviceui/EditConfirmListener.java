/*
 * Applies the text typed into an edit dialog to one setting row. The trimmed text becomes the
 * value of the item and of the adapter row at the stored index, flag-0 items are saved, and a
 * restart is marked as needed.
 */
package com.meldevo.beam.serviceui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.technologyservices.cme.R;

/**
 * Change listener for single value.
 */
class EditConfirmListener implements DialogInterface.OnClickListener {
   final ServiceSettingsActivity activity;
   final SettingItem settingItem;
   final EditText input;
   final int index;

   EditConfirmListener( final ServiceSettingsActivity activity, final EditText input, final SettingItem settingItem,
      final int index ) {
      this.activity = activity;
      this.input = input;
      this.settingItem = settingItem;
      this.index = index;
   }

   public void onClick( final DialogInterface dialog, final int which ) {
      try {
         // With no settings service connected only a toast appears; the typed text is discarded
         // and nothing is marked changed.
         if( this.activity.settingsService == null ) {
            Toast.makeText(this.activity, this.activity.getString(R.string.service_settings_no_conn), Toast.LENGTH_LONG).show();
         } else {
            // Trimmed, so "  abc " becomes "abc".
            final String newValue = input.getText().toString().trim();

            settingItem.value = newValue;
            this.activity.restartNeeded = true;

            if( settingItem.flag == 0 ) {
               this.activity.saveSetting(settingItem);
            }

            ((SettingItem)this.activity.settingsAdapter.getItem(this.index)).value = newValue;

            // Editing RCS_SERVICE_ENABLED also updates the activity's serviceEnabled; only the
            // exact string "true" turns it on, so "True" or "yes" leave it false.
            if( settingItem.key.equals("RCS_SERVICE_ENABLED") ) {
               activity.serviceEnabled = settingItem.value.equals("true");
            }
            this.activity.settingsAdapter.notifyDataSetChanged();
         }
      } catch( final Exception e ) {
         e.printStackTrace();
      }
   }
}
