/*
 * Shows a titled message dialog with the stored title and message on the activity that
 * ActivityTracker reports as current when the task runs, not when it is built. The callback is
 * handed to the dialog unchanged.
 */
package com.meldevo.beam.app;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;

class UpgradeDialogRunner extends RunnableTask
{
  final BeamApp app;
  final BeamDialog.MessageCallBack callback;
  final String message;
  final String title;

  UpgradeDialogRunner(BeamApp app, BeamDialog.MessageCallBack callback, String title, String message)
  {
    this.app = app;
    this.callback = callback;
    this.title = title;
    this.message = message;
  }

  @Override
  public void doRun()
  {
    // The final false is passed as-is to showTitledMessageDialog; the callback receives the user's
    // response.
    BeamDialog.showTitledMessageDialog(ActivityTracker.getCurrentActivity(), this.callback, this.title, this.message, false);
  }
}
