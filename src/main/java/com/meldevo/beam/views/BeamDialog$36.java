package com.meldevo.beam.views;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

final class BeamDialog$36
  implements View.OnClickListener
{
  final BeamDialog.ShowPopUpCallBack callback;
  final CheckBox checkBox;
  final Dialog dialog;
  
  BeamDialog$36(BeamDialog.ShowPopUpCallBack paramShowPopUpCallBack, CheckBox paramCheckBox, Dialog paramDialog)
  {
    this.callback = paramShowPopUpCallBack;
    this.checkBox = paramCheckBox;
    this.dialog = paramDialog;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // The "do not show again" choice is stored before onDecline runs, and the dialog closes last.
    this.callback.onDoNotShowAgain(this.checkBox.isChecked());
    this.callback.onDecline();
    this.dialog.dismiss();
  }
}
