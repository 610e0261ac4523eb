/*
 * Telephony listener that closes the native dialer overlay activity when the phone returns to the
 * idle state, meaning no call is active.
 */
package com.meldevo.beam;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meldevo.utils.Log;

class CallStateListener2 extends PhoneStateListener {
      final DialerNativeOverlayActivity activity;

   CallStateListener2(DialerNativeOverlayActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onCallStateChanged(int state, String incomingNumber) {
      // The ringing and off-hook states are ignored.
      if (state == TelephonyManager.CALL_STATE_IDLE) {
         Log.logToSinks("DialerNativeOverlayActivity: call over, finish");
         this.activity.finish();
         // Zero animation ids remove the exit transition, so the overlay vanishes at once.
         this.activity.overridePendingTransition(0, 0);
      }

   }
}
