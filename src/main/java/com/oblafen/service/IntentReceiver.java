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
   private IntentApiHandler dispatcher;

   @Override
   public void onReceive(Context context, Intent intent)
   {
      Log.log("IntentReceiver: onReceive: action=", intent.getAction());

      // dispatch the intent to the handler
      dispatcher.handleIntent(intent);
   }
}
