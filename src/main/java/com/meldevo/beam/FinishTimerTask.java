package com.meldevo.beam;

import java.util.TimerTask;

/**
 * Timer task that finishes the in-call activity from the timer's own thread when it fires.
 */
class FinishTimerTask extends TimerTask {
   final DialerInCallActivity activity;

   FinishTimerTask(DialerInCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.finish();
   }
}
