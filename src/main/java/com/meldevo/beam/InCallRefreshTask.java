/*
 * Runnable wrapper that calls refreshCallState on the in-call activity, so the refresh can be
 * posted and run later.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class InCallRefreshTask extends RunnableTask {
   final DialerInCallActivity activity;

   InCallRefreshTask(DialerInCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public void doRun() {
      this.activity.refreshCallState();
   }
}
