/*
 * Dismisses the dialog and opens the system location source settings screen from the stored
 * activity.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class BeamDialog$46
  implements DialogInterface.OnClickListener
{
  final Activity activity;
  
  BeamDialog$46(Activity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    try
    {
      Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
      // startActivity throws if no app handles the settings action; the catch only prints it and
      // no message is shown.
      this.activity.startActivity(intent);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
