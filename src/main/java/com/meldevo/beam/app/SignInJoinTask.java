/*
 * Runnable that, when run, casts the stored activity to SignInServiceActivity and calls
 * joinService; any other activity type throws ClassCastException.
 */
package com.meldevo.beam.app;

import android.app.Activity;

import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.utils.RunnableTask;

class SignInJoinTask extends RunnableTask
{
  final BeamApp app;
  final Activity activity;

  SignInJoinTask(BeamApp app, Activity activity)
  {
    this.app = app;
    this.activity = activity;
  }

  @Override
  public void doRun() {
    ((SignInServiceActivity)this.activity).joinService();
  }
}
