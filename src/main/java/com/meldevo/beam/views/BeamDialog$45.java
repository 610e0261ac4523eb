/*
 * Runs the callback's onPositive when one is set, then dismisses; a null callback only dismisses
 * the dialog.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

final class BeamDialog$45
  implements DialogInterface.OnClickListener
{
  BeamDialog.MessageCallBack callback;
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (this.callback != null) {
      this.callback.onPositive();
    }
    dialog.dismiss();
  }
}
