/*
 * Runnable that, when run, casts the stored activity to ActivityHost and passes the stored index
 * and text to onServiceFailed; any other activity type throws ClassCastException.
 */
package com.meldevo.beam.app;

import android.app.Activity;

import com.meldevo.portal.android.ActivityHost;
import com.meldevo.utils.RunnableTask;

class ActivityCallbackTask extends RunnableTask
{
  final BeamApp app;
  final Activity activity;
  final int index;
  final String text;

  ActivityCallbackTask(BeamApp app, Activity activity, int index, String text)
  {
    this.app = app;
    this.activity = activity;
    this.index = index;
    this.text = text;
  }

  @Override
  public void doRun() {
    ((ActivityHost)this.activity).onServiceFailed(this.index, this.text);
  }
}
