/*
 * Dialog button handler that cancels the dialog and then finishes the feedback activity, which
 * closes the feedback screen.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class FeedBackCancelListener implements DialogInterface.OnClickListener {
      final FeedBackActivity activity;

   FeedBackCancelListener(FeedBackActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
      this.activity.finish();
   }
}
