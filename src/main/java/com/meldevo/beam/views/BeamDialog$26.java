package com.meldevo.beam.views;

import android.content.DialogInterface;

final class BeamDialog$26
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Cancel, so a registered cancel listener runs too.
    paramDialogInterface.cancel();
  }
}
