/*
 * Adds the stored URI to the messaging block list, then runs the stored callback; a failure shows
 * a block-failed error message instead.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.technologyservices.cme.R;

final class BeamDialog$3
  implements DialogInterface.OnClickListener
{
  String blockedUri;
  Runnable onBlocked;
  Activity activity;
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    try
    {
      OblafenController.getInstance().getRcsMessaging().addBlockedUri(this.blockedUri);
      // onBlocked runs only if addBlockedUri returns normally; if it throws, the callback is
      // skipped and the error message appears.
      this.onBlocked.run();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ActivityTracker.showMessage(this.activity.getString(R.string.dialog_error), this.activity.getString(R.string.beamdialog_block_failed));
    }
  }
}
