package com.meldevo.beam.views;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * Background step that keeps the progress dialog up for at least 1.5 seconds, then posts the UI
 * finish step.
 */
class ContactCardInfo$DeleteContactTask extends RunnableTask
{
  final ContactCardInfo info;

  ContactCardInfo$DeleteContactTask(ContactCardInfo info)
  {
 this.info = info;
  }

  @Override
  public void doRun()
  {
    try
    {
      long startTime = System.currentTimeMillis();
      // elapsed is measured right after startTime, so it is near 0 and the sleep lasts about 1500 ms.
      long elapsed = System.currentTimeMillis() - startTime;
      // keep the progress dialog on screen for at least 1.5 seconds
      if (elapsed < 1500L)
      {
        try
        {
          Thread.sleep(1500L - elapsed);
        }
        catch (InterruptedException e)
        {
        }
      }
    }
    catch (Exception e)
    {
      // After the error is logged and shown, the finish step below still runs.
      Log.logError(e, new String[]{"ContactCardInfo: failed to remove contact"});
      ActivityTracker.showMessage(ActivityTracker.getString(R.string.dialog_error), ActivityTracker.getString(R.string.contactcardinfo_delete_failed));
    }
    // The dialog and activity must be touched on the UI thread, hence the post.
    ActivityTracker.getUiHandler().post(new ContactCardInfo$DeleteContactTask$1(this));
  }
}
