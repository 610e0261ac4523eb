/*
 * UI-thread step that runs after a successful feedback submission: it clears the open dialogs,
 * then builds and shows the confirmation dialog as remindDialog.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class FeedBackDialogOkTask extends RunnableTask {
      final FeedBackTask task;

   FeedBackDialogOkTask(FeedBackTask task) {
      this.task = task;
   }

   @Override
   public void doRun() {
      this.task.activity.dismissDialogs(false);
      // The dialog is skipped while the activity is finishing.
      if (!this.task.activity.isFinishing()) {
         this.task.activity.remindDialog = this.task.activity.createDialog(this.task.activity.getString(R.string.feedback_dial_title), this.task.activity.getString(R.string.feedback_dial_text_ok));
         this.task.activity.remindDialog.show();
      }

   }
}
