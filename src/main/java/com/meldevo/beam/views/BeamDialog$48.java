/*
 * Finishes the stored activity when the dialog is cancelled, such as by back press or outside
 * touch, but only if finishOnDismiss is true; otherwise the activity stays open.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;

final class BeamDialog$48
  implements DialogInterface.OnCancelListener
{
  final boolean finishOnDismiss;
  final Activity activity;
  
  BeamDialog$48(boolean finishOnDismiss, Activity activity)
  {
    this.finishOnDismiss = finishOnDismiss;
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    if (this.finishOnDismiss) {
      this.activity.finish();
    }
  }
}
