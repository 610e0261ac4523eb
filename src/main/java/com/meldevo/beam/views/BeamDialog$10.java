/*
 * Dismisses the dialog on a button tap, without firing any cancel listener.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

final class BeamDialog$10
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
