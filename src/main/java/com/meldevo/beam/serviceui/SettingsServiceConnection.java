/*
 * Connects the settings screen to the settings service. On connect it stores the service interface
 * and then loads the settings, so loadSettings runs with settingsService already set; on
 * disconnect it clears both the interface and the activity's stored connection.
 */
package com.meldevo.beam.serviceui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.settings.MonitoringStub;

class SettingsServiceConnection implements ServiceConnection {
   final ServiceSettingsActivity activity;


   /**
    * Constructor.
    */
   SettingsServiceConnection( final ServiceSettingsActivity activity ) {
      this.activity = activity;
   }


   /**
    * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName , android.os.IBinder)
    */
   public void onServiceConnected( final ComponentName component, final IBinder binder ) {
      this.activity.settingsService = MonitoringStub.asInterface(binder);
      this.activity.loadSettings();
   }


   /**
    * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
    */
   public void onServiceDisconnected( final ComponentName name ) {
      activity.settingsService = null;
      this.activity.serviceConnection = null;
   }
}
