/*
 * Closes the dialog and then finishes the stored activity, dismissing first so the dialog is gone
 * before the activity finishes.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;

final class BeamDialog$24
  implements DialogInterface.OnClickListener
{
  final Activity activity;
  
  BeamDialog$24(Activity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.finish();
  }
}
