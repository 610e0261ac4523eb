/*
 * Worker task that submits the feedback message through the activity's matchesText, then posts the
 * OK or error dialog task to the UI thread based on the result.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class FeedBackTask extends RunnableTask {
      final String message;
      final FeedBackActivity activity;

   FeedBackTask(FeedBackActivity activity, String message) {
      this.activity = activity;
      this.message = message;
   }

   @Override
   public void doRun() {
      boolean success;
      // A rating of 0 means none was chosen, so null is passed; a rating of 4.0 is sent as "4.0".
      if (this.activity.selectedRating == 0.0F) {
         success = this.activity.matchesText(this.message, null);
      } else {
         success = this.activity.matchesText(this.message, String.valueOf(this.activity.selectedRating));
      }

      if (success) {
         this.activity.runOnUiThread(new FeedBackDialogOkTask(this));
      } else {
         this.activity.runOnUiThread(new FeedBackDialogErrorTask(this));
      }

   }
}
