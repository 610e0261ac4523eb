package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

/**
 * Logs the action of every received intent, then passes the intent to the handler whatever its
 * action.
 */
public class IntentReceiver extends BroadcastReceiver
{
   @Override
   public void onReceive(Context context, Intent intent)
   {
      Log.log("IntentReceiver: onReceive: action=", intent.getAction());

      // dispatch the intent to the handler: OblafenService (started if needed) passes it to its
      // IntentApiHandler in onStartCommand
      Intent serviceIntent = new Intent(intent);
      serviceIntent.setClass(context, OblafenService.class);
      context.startService(serviceIntent);
   }
}
