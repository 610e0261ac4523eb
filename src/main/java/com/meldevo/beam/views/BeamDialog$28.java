/*
 * Cancels the dialog and then finishes the stored activity, skipping finish when the activity is
 * already finishing.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;

final class BeamDialog$28
  implements DialogInterface.OnClickListener
{
  final Activity activity;
  
  BeamDialog$28(Activity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    if (!this.activity.isFinishing()) {
      this.activity.finish();
    }
  }
}
