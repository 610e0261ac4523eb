/*
 * Dialog callback: the positive button exits the app for the stored activity and then calls
 * BeamApp.openPlayStore with it, and the negative button does nothing.
 */
package com.meldevo.beam.app;

import android.app.Activity;

import com.meldevo.beam.views.BeamDialog;

class DialogMessageCallback
  implements BeamDialog.MessageCallBack
{
  final BeamApp app;
  final Activity activity;

  DialogMessageCallback(BeamApp app, Activity activity)
  {
    this.app = app;
    this.activity = activity;
  }

  @Override
  public void onPositive()
  {
    this.app.exitApp(this.activity);
    BeamApp.openPlayStore(this.activity);
  }

  @Override
  public void onNegative()
  {
  }
}
