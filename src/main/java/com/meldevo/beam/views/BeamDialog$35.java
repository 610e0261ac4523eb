/*
 * Positive button of the custom popup: reports the checkbox state, then calls onAccept, then
 * dismisses the dialog.
 */
package com.meldevo.beam.views;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

final class BeamDialog$35
  implements View.OnClickListener
{
  final BeamDialog.ShowPopUpCallBack callback;
  final CheckBox checkBox;
  final Dialog dialog;
  
  BeamDialog$35(BeamDialog.ShowPopUpCallBack callback, CheckBox checkBox, Dialog dialog)
  {
    this.callback = callback;
    this.checkBox = checkBox;
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(View view)
  {
    // The checkbox is reported before onAccept, so the setting is saved before the accepted action
    // proceeds.
    this.callback.onDoNotShowAgain(this.checkBox.isChecked());
    this.callback.onAccept();
    this.dialog.dismiss();
  }
}
