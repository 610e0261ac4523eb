package com.meldevo.beam;

import android.telephony.PhoneStateListener;

import com.meldevo.utils.Log;

/**
 * Closes the overlay when the phone goes back to idle.
 */
class CallStateListener2 extends PhoneStateListener {
      final DialerNativeOverlayActivity activity;

   CallStateListener2(DialerNativeOverlayActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onCallStateChanged(int state, String incomingNumber) {
      // State 0 is TelephonyManager.CALL_STATE_IDLE; the ringing and off-hook states are ignored.
      if (state == 0) {
         Log.logToSinks("DialerNativeOverlayActivity: call over, finish");
         this.activity.finish();
         // Zero animations make the overlay disappear at once.
         this.activity.overridePendingTransition(0, 0);
      }

   }
}
