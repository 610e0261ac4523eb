/*
 * Cancels the file transfer named by the stored transfer id when the dialog button is tapped.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;

final class BeamDialog$11
  implements DialogInterface.OnClickListener
{
  final String transferId;
  
  BeamDialog$11(String transferId)
  {
    this.transferId = transferId;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      OblafenController.getInstance().getFt2().cancel(this.transferId);
      return;
    }
    catch (Throwable e)
    {
      // Any failure, Errors included since Throwable is caught, is only printed, so the user sees
      // no message.
      e.printStackTrace();
    }
  }
}
