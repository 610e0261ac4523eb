package com.meldevo.beam.serviceui;

/**
 * One row in the settings list. flag 0 marks the settings that the choice and edit
 * listeners save through ServiceSettingsActivity.saveSetting.
 */
class SettingItem {
   public String label;
   public String key;
   public String    value;
   public int type;
   public int flag;

   /**
    * Falls back to the raw name when no display name is set.
    */
   public String getLabel() {
      if( label != null ) {
         return label;
      } else {
         return key;
      }
   }

   /**
    * Case-insensitive. Both names must be non-null.
    */
   public boolean matchesName( final SettingItem other ) {
      return other.key.toLowerCase().equals(key.toLowerCase());
   }

   @Override
   public String toString() {
      return "[Setting: label=" + label + ", key=" + this.key + ", value=" + this.value + ", type=" + this.type + ", flag=" + this.flag + "]";
   }
}
