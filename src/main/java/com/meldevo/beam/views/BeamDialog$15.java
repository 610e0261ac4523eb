package com.meldevo.beam.views;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;

final class BeamDialog$15
  implements DialogInterface.OnCancelListener
{
  final String recipient;
  
  BeamDialog$15(String paramString)
  {
    this.recipient = paramString;
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    // The cancel path mirrors the button, so backing out also clears the recipient's state.
    BeamApp.clearUserState(this.recipient);
  }
}
