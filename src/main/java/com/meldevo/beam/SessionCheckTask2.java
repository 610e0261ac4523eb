/*
 * Compares the in-call activity's session with the call handler's foreground session and refreshes
 * call info when they differ. In every case it then hides the continuity UI and refreshes the call
 * state.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.RunnableTask;

import oblafen.mmtel.MMtelSession;

class SessionCheckTask2 extends RunnableTask {
   final DialerInCallActivity activity;

   SessionCheckTask2(DialerInCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public void doRun() {
      MMtelSession foregroundSession = VoiceCallHandler.getInstance().getForegroundCall2();
      // If either session is null, the comparison is skipped, but the last two steps still run.
      if (this.activity.voiceSession != null && foregroundSession != null) {
         String currentSessionId = this.activity.voiceSession.getSessionId();
         String foregroundSessionId = foregroundSession.getSessionId();
         // A null foreground id with a non-null current id counts as a difference, since
         // equals(null) is false.
         if (currentSessionId != null && !currentSessionId.equals(foregroundSessionId)) {
            this.activity.refreshCallsInfo();
         }
      }
      this.activity.showCallContinuityUi(false);
      this.activity.refreshCallState();
   }
}
