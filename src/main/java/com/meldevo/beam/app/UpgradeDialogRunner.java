package com.meldevo.beam.app;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;

/**
 * Task that shows a message dialog on whatever activity is current when it runs, not the one
 * current when it was created.
 */
class UpgradeDialogRunner extends RunnableTask
{
  final BeamApp app;
  final BeamDialog.MessageCallBack callback;
  final String message;
  final String title;

  UpgradeDialogRunner(BeamApp paramBeamApp, BeamDialog.MessageCallBack paramMessageCallBack, String paramString1, String paramString2)
  {
    this.app = paramBeamApp;
    this.callback = paramMessageCallBack;
    this.title = paramString1;
    this.message = paramString2;
  }

  @Override
  public void doRun()
  {
    // The final false is passed as-is to showTitledMessageDialog; the callback receives the user's
    // response.
    BeamDialog.showTitledMessageDialog(ActivityTracker.getCurrentActivity(), this.callback, this.title, this.message, false);
  }
}
