/*
 * Rejects the incoming file transfer offer described by the stored info when the dialog button is
 * tapped.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;

import oblafen.ft2.FileTransferInfo;

final class BeamDialog$17
  implements DialogInterface.OnClickListener
{
  final FileTransferInfo transferInfo;
  
  BeamDialog$17(FileTransferInfo transferInfo)
  {
    this.transferInfo = transferInfo;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      OblafenController.getInstance().getFt2().rejectIncoming(this.transferInfo.ftId);
      return;
    }
    catch (Exception e)
    {
      // A rejection failure is only printed; unlike the accept listener, no message is shown to
      // the user.
      e.printStackTrace();
    }
  }
}
