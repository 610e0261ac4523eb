/*
 * Removes the stored URI from the messaging block list, dismisses the dialog, then forwards the
 * same click to an optional extra listener.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.content.DialogInterface;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.technologyservices.cme.R;

import oblafen.Uri;

final class BeamDialog$5
  implements DialogInterface.OnClickListener
{
  final Uri uri;
  final Context context;
  final DialogInterface.OnClickListener listener;
  
  BeamDialog$5(Uri uri, Context context, DialogInterface.OnClickListener listener)
  {
    this.uri = uri;
    this.context = context;
    this.listener = listener;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      OblafenController.getInstance().getRcsMessaging().removeBlockedUri(this.uri.getUri());
    }
    catch (Exception e)
    {
      // Unlike the block listener, a failure here does not stop the rest: the error is shown, the
      // dialog is still dismissed and the listener still runs.
      e.printStackTrace();
      ActivityTracker.showMessage(this.context.getString(R.string.dialog_error), this.context.getString(R.string.beamdialog_unblock_failed));
    }
    dialog.dismiss();
    if (this.listener != null) {
      // The same dialog and which values are passed on unchanged, so the extra listener sees the
      // button that was tapped.
      this.listener.onClick(dialog, which);
    }
  }
}
