package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.meldevo.utils.Log;

/**
 * Follows the charger and the battery level. A low battery while not charging tells the API to
 * drop the registration; charging or an okay level lets it register again.
 */
public class BatteryMonitor extends BroadcastReceiver
{
   public boolean isCharging;

   // -1 = low, 0 = not known yet, 1 = okay
   public int batteryState;

   public void register(Context context)
   {
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_BATTERY_CHANGED);
      filter.addAction(Intent.ACTION_BATTERY_LOW);
      filter.addAction(Intent.ACTION_BATTERY_OKAY);

      // ACTION_BATTERY_CHANGED is sticky: its last value comes back at once
      Intent sticky = context.registerReceiver(this, filter);
      if(sticky != null)
         onReceive(context, sticky);
   }

   public void unregister(Context context)
   {
      try
      {
         context.unregisterReceiver(this);
      }
      catch (IllegalArgumentException e)
      {
         e.printStackTrace();
      }
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      OblafenApiController controller = OblafenApiController.getInstance();

      if(Intent.ACTION_BATTERY_CHANGED.equals(action))
      {
         int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
         boolean wasCharging = isCharging;
         isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

         if(isCharging && !wasCharging && controller != null)
            controller.onBatteryLevelSufficient();
      }
      else if(Intent.ACTION_BATTERY_LOW.equals(action))
      {
         batteryState = -1;

         if(!isCharging && controller != null)
            controller.notifyBatteryTooLow();
      }
      else if(Intent.ACTION_BATTERY_OKAY.equals(action))
      {
         batteryState = 1;

         if(controller != null)
            controller.onBatteryLevelSufficient();
      }

      Log.log("BatteryMonitor: onReceive: action=", action, ", isCharging=", isCharging, ", batteryState=", batteryState);
   }
}
