/*
 * Reacts to connectivity and SIM state broadcasts by notifying the API controller singleton. On a
 * connectivity change it reports an available data connection, then either applies the roaming
 * policy or asks for registration if required; a SIM change refreshes the connection state. Every
 * handler does nothing while no controller instance exists. register stores the settings used for
 * the roaming decision and must come before unregister on the same Context.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.utils.Log;

import java.util.Map;

import oblafen.config.StackConfig;

/**
* Registers a receiver for connectivity and SIM state changes.
*/
public class ReconnectionMonitor extends BroadcastReceiver {

   private StackConfig settings;

   public ReconnectionMonitor() { }

   public void register(Context context, StackConfig settings)
   {
      this.settings = settings;
      // One receiver is registered twice with separate filters; the single unregisterReceiver call
      // below removes both registrations.
      context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      context.registerReceiver(this, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
   }

   public void unregister(Context context)
   {
      context.unregisterReceiver(this);
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Any Throwable from handling is printed and dropped, so nothing propagates into broadcast
      // delivery.
      try
      {
         String action = intent.getAction();

         Log.log("ReconnectionMonitor: onReceive action=", action);

         if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
         {
            handleConnectivityChange(context, intent);
         }
         else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)){
            handleSimStateChanged(context, intent);
         }
      }
      catch (Throwable e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Forwards a SIM state change to the api controller.
    *
    * @param context
    * @param intent
    */
    private void handleSimStateChanged(Context context, Intent intent)
    {
        OblafenApiController client = OblafenApiController.getInstance();
        if(client != null)
        {
          client.refreshNetworkConnectionState();
        }
    }

   private void handleConnectivityChange(Context context, Intent intent)
   {
      OblafenApiController client = OblafenApiController.getInstance();
      if(client != null)
      {

         try
         {
            // A failure here is printed but does not stop the registration step below.
            refreshNetworkIfAvailable(context);
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }

         // The roaming check applies only when settings are present and the flag is on; otherwise
         // registration is requested on every connectivity change.
         if(settings != null && settings.roamingCheckEnabled)
         {
            updateRoamingState(context);
         }
         else
         {
            client.registerIfRequired();
         }
      }
   }

   private void refreshNetworkIfAvailable(Context context)
   {
      // Runs only when a network is reported available, so a broadcast for a lost connection skips
      // the notification.
      if(NetworkAccessHelper.isNetworkAvailable(context))
      {
         OblafenApiController client = OblafenApiController.getInstance();
         if(client != null)
         {
            client.onDataConnectionAvailable();
         }
      }
   }

   private void updateRoamingState(Context context)
   {
      OblafenApiController client = OblafenApiController.getInstance();
      if(client != null)
      {
         boolean isRoaming = NetworkAccessHelper.readRoaming(context);
         boolean isConnectedToWiFi =  NetworkAccessHelper.isConnectedToWiFi(context);

         Map<String, String> preferences = com.oblafen.service.listeners.SettingsStore.loadPreferences(context.getApplicationContext());
         // Stored preferences are strings, so only the exact value "true" enables a flag; a
         // missing key counts as false.
         boolean allowRoaming = "true".equals(preferences.get("ALLOW_RCS_IN_ROAMING"));
         boolean allowRoamingAlways = "true".equals(preferences.get("ALLOW_RCS_IN_ROAMING_ALWAYS"));

         Log.logToSinks("StartupReceiver: onConnectivityChange: isRoaming=", isRoaming,
                        ", allowRoaming=", allowRoaming,
                        ", allowRoamingAlways=", allowRoamingAlways,
                        ", isConnectedToWiFi=", isConnectedToWiFi);

         // Example: roaming on mobile data with both flags false calls onRoamingNotAllowed. The
         // same case on WiFi, or with either flag true, calls registerIfRequired.
         if(isRoaming && !allowRoaming && !allowRoamingAlways && !isConnectedToWiFi)
         {
            client.onRoamingNotAllowed();
         }
         else
         {
            client.registerIfRequired();
         }
      }
   }
}
