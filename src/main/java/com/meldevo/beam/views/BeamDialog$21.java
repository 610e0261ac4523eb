/*
 * Clears notifications through UiCommons for the stored activity when the dialog button is tapped,
 * and does nothing else.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;

import com.meldevo.beam.UiCommons;

final class BeamDialog$21
  implements DialogInterface.OnClickListener
{
  final Activity activity;
  
  BeamDialog$21(Activity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    UiCommons.clearNotifications(this.activity);
  }
}
