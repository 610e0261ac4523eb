/*
 * Dismisses the dialog on a button tap; no cancel listener fires.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

final class BeamDialog$4
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
