/*
 * List adapter for the settings screen. Each SettingItem row shows its label and value, with the
 * Network Config row showing the name of the selected network instead of its stored value. Lookup
 * goes by key, case-insensitively, not by object identity, so getPosition finds a row from any
 * SettingItem with the same key.
 */
package com.meldevo.beam.serviceui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.technologyservices.cme.R;

import java.util.List;

class SettingsAdapter extends ArrayAdapter {
   final ServiceSettingsActivity activity;


   @Override
   public int getPosition(final Object item) {
      return indexOfSetting((SettingItem)item);
   }


   /**
    * Constructor.
    */
   public SettingsAdapter( final ServiceSettingsActivity activity, final Context context, final int textViewResourceId, final List objects ) {
      super(context, textViewResourceId, objects);
      this.activity = activity;
   }


   /**
    * @return the view for a single item.
    */
   @Override
   public View getView( final int position, View rowView, final ViewGroup unused ) {
      // A recycled row is reused when given; only a fresh one is inflated, with no parent.
      if( rowView== null ) {
         final LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         rowView= inflater.inflate(R.layout.service_settings_row, null);
      }

      final SettingItem setting = (SettingItem)getItem(position);

      final TextView keyTxt = (TextView)rowView.findViewById(R.id.settings_row_key);
      keyTxt.setText(setting.getLabel());

      final TextView valueTxt = (TextView)rowView.findViewById(R.id.settings_row_value);

      String value;
      // For Network Config the text is networkNames at selectedNetworkIndex, so that index must be
      // in range, e.g. index 2 needs at least three names.
      if( "Network Config".equals(setting.key) ) {
         value = activity.networkNames.get(this.activity.selectedNetworkIndex);
      } else {
         value = setting.value;
      }

      // A null value is shown as an empty string.
      if( value == null ) {
         value = "";
      }
      valueTxt.setText(value);

      return rowView;
   }


   /**
    * @param setting a setting
    *
    * @return the index of a particular setting within the list (by name, not reference) or -1 if not found.
    */
   public int indexOfSetting( final SettingItem setting ) {
      int index = -1;
      if( setting != null ) {
         boolean matchFound = false;
         // The loop stops at the first match, so with duplicate keys the lowest index wins; a null
         // argument or no match returns -1.
         for( int i = 0; i < this.getCount() && !matchFound; i++ ) {
            SettingItem item = (SettingItem)this.getItem(i);
            if( item != null ) {
               // matchesName lowercases both keys, so "Foo" matches "foo".
               if( item.matchesName(setting) ) {
                  matchFound = true;
                  index = i;
               }
            }
         }
      }
      return index;
   }
}
