package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;

final class BeamDialog$24
  implements DialogInterface.OnClickListener
{
  final Activity activity;
  
  BeamDialog$24(Activity paramActivity)
  {
    this.activity = paramActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Dismisses the dialog first, then finishes the activity that hosted it.
    paramDialogInterface.dismiss();
    this.activity.finish();
  }
}
