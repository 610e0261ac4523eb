package com.meldevo.beam.serviceui;

/**
 * One row in the settings list. sourceIndex 0 marks the settings that the choice and edit
 * listeners save through ServiceSettingsActivity.saveSetting.
 */
class SettingItem {
   public String displayName;
   public String name;
   public String    value;
   public int type;
   public int sourceIndex;

   /**
    * Falls back to the raw name when no display name is set.
    */
   public String getLabel() {
      if( displayName != null ) {
         return displayName;
      } else {
         return name;
      }
   }

   /**
    * Case-insensitive. Both names must be non-null.
    */
   public boolean matchesName( final SettingItem other ) {
      return other.name.toLowerCase().equals(name.toLowerCase());
   }

   @Override
   public String toString() {
      return "[Setting: displayName=" + displayName + ", name=" + this.name + ", value=" + this.value + ", type=" + this.type + ", source=" + this.sourceIndex + "]";
   }
}
