package com.meldevo.beam.views;

import android.content.DialogInterface;

final class BeamDialog$38
  implements DialogInterface.OnClickListener
{
  final BeamDialog.MessageCallBack callback;
  
  BeamDialog$38(BeamDialog.MessageCallBack paramMessageCallBack)
  {
    this.callback = paramMessageCallBack;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The callback is optional; the dialog is dismissed whether or not one was given.
    if (this.callback != null) {
      this.callback.onNegative();
    }
    paramDialogInterface.dismiss();
  }
}
