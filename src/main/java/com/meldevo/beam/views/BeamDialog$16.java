/*
 * Accepts an incoming file transfer offer, saving it to the stored path, and then registers it
 * with the controller so it can be tracked. A failure in either step shows an error message
 * through ActivityTracker using the activity's strings.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.technologyservices.cme.R;

import oblafen.ft2.FileTransferInfo;

final class BeamDialog$16
  implements DialogInterface.OnClickListener
{
  final FileTransferInfo transferInfo;
  final String savePath;
  final FileTransferController controller;
  final Activity activity;
  
  BeamDialog$16(FileTransferInfo transferInfo, String savePath, FileTransferController controller, Activity activity)
  {
    this.transferInfo = transferInfo;
    this.savePath = savePath;
    this.controller = controller;
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      OblafenController.getInstance().getFt2().acceptIncoming(this.transferInfo.ftId, this.savePath);
      // Registered only after acceptIncoming returns; if the accept throws, the controller never
      // receives the transfer.
      this.controller.addFileTransfer(this.transferInfo);
      return;
    }
    catch (Exception e)
    {
      // The catch also covers addFileTransfer, so the message appears if registering fails after
      // the accept went through.
      e.printStackTrace();
      ActivityTracker.showMessage(this.activity.getString(R.string.dialog_error), this.activity.getString(R.string.beamdialog_image_share_error_accept));
    }
  }
}
