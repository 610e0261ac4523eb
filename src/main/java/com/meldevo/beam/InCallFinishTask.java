/*
 * Clears the in-call activity's finishOnStop flag and then finishes it, so the flag is already
 * false when the stop callbacks run.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

public class InCallFinishTask extends RunnableTask {
   final DialerInCallActivity activity;

   public InCallFinishTask(DialerInCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public void doRun() {
      this.activity.finishOnStop = false;
      this.activity.finish();
   }
}
