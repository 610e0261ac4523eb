/*
 * Calls onNegative on the callback when one was given, then dismisses the dialog; with a null
 * callback it only dismisses.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

final class BeamDialog$38
  implements DialogInterface.OnClickListener
{
  final BeamDialog.MessageCallBack callback;
  
  BeamDialog$38(BeamDialog.MessageCallBack callback)
  {
    this.callback = callback;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (this.callback != null) {
      this.callback.onNegative();
    }
    dialog.dismiss();
  }
}
