package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class BeamDialog$46
  implements DialogInterface.OnClickListener
{
  final Activity activity;
  
  BeamDialog$46(Activity paramActivity)
  {
    this.activity = paramActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    try
    {
      // Opens the system location settings. If no activity handles the intent, the exception is
      // logged and nothing else happens.
      Intent localIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
      this.activity.startActivity(localIntent);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
