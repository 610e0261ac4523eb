/*
 * Clears the recipient's user state when the dialog is cancelled, such as by back press, outside
 * touch or a cancel() call.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;

final class BeamDialog$15
  implements DialogInterface.OnCancelListener
{
  final String recipient;
  
  BeamDialog$15(String recipient)
  {
    this.recipient = recipient;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    BeamApp.clearUserState(this.recipient);
  }
}
