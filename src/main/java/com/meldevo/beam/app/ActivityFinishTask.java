/*
 * Runnable that, when run, casts the stored activity to ActivityHost and calls onServiceReady;
 * another activity type throws ClassCastException.
 */
package com.meldevo.beam.app;

import android.app.Activity;

import com.meldevo.portal.android.ActivityHost;
import com.meldevo.utils.RunnableTask;

class ActivityFinishTask extends RunnableTask
{
  final BeamApp app;
  final Activity activity;

  ActivityFinishTask(BeamApp app, Activity activity)
  {
    this.app = app;
    this.activity = activity;
  }

  @Override
  public void doRun() {
    ((ActivityHost)this.activity).onServiceReady();
  }
}
