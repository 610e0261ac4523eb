/*
 * Clears the user state that BeamApp keeps for the stored recipient when the dialog button is
 * tapped.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;

final class BeamDialog$14
  implements DialogInterface.OnClickListener
{
  final String recipient;
  
  BeamDialog$14(String recipient)
  {
    this.recipient = recipient;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    BeamApp.clearUserState(this.recipient);
  }
}
