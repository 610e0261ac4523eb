/*
 * Receiver that sets the shared static PhoneStateListenerImpl.overlayEnabled flag from screen
 * broadcasts: screen off sets it true, screen on sets it false, and other actions leave it
 * unchanged. Exceptions are printed.
 */
package com.meldevo.beam.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

class ScreenStateReceiver extends BroadcastReceiver
{
  final PhoneStateListenerImpl owner;

  ScreenStateReceiver(PhoneStateListenerImpl owner) {
    this.owner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    try {
      String action = intent.getAction();
      
      Log.logToSinks("PhoneStateListenerImpl: Receiver: onReceive: action=", action);
      // A null action matches neither test, since equals is called on the constant strings.
      if ("android.intent.action.SCREEN_OFF".equals(action))
      {
        Log.logToSinks("PhoneStateListenerImpl: Receiver: screen locked");
        PhoneStateListenerImpl.overlayEnabled = true;
      }
      else if ("android.intent.action.SCREEN_ON".equals(action))
      {
        Log.logToSinks("PhoneStateListenerImpl: Receiver: screen unlocked");
        PhoneStateListenerImpl.overlayEnabled = false;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
