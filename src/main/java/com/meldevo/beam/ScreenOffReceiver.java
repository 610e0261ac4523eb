/*
 * Broadcast receiver that finishes the native dialer overlay when the screen turns off; it logs
 * every action and ignores all actions but that one. Exceptions are printed rather than thrown.
 */
package com.meldevo.beam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

class ScreenOffReceiver extends BroadcastReceiver {
      final DialerNativeOverlayActivity activity;

   ScreenOffReceiver(DialerNativeOverlayActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      try {
         String action = intent.getAction();
         Log.logToSinks("DialerNativeOverlayActivity: onReceive: action=", action);
         // With the constant first, a null action simply fails the test.
         if ("android.intent.action.SCREEN_OFF".equals(action)) {
            this.activity.finish();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
