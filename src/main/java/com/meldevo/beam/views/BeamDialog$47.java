/*
 * Dismisses the dialog and also finishes the stored activity, but only when finishOnDismiss was
 * set at construction.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;

final class BeamDialog$47
  implements DialogInterface.OnClickListener
{
  final boolean finishOnDismiss;
  final Activity activity;
  
  BeamDialog$47(boolean finishOnDismiss, Activity activity)
  {
    this.finishOnDismiss = finishOnDismiss;
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // dismiss() fires no cancel listener, so on this path the activity can only be finished here.
    dialog.dismiss();
    if (this.finishOnDismiss) {
      this.activity.finish();
    }
  }
}
