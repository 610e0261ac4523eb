package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;

final class BeamDialog$47
  implements DialogInterface.OnClickListener
{
  final boolean finishOnDismiss;
  final Activity activity;
  
  BeamDialog$47(boolean paramBoolean, Activity paramActivity)
  {
    this.finishOnDismiss = paramBoolean;
    this.activity = paramActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    // finishOnDismiss decides whether closing the dialog also ends the hosting activity.
    if (this.finishOnDismiss) {
      this.activity.finish();
    }
  }
}
