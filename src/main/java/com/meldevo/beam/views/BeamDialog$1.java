/*
 * Cancels the dialog on a button tap, so any attached cancel listener also runs.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

final class BeamDialog$1
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
