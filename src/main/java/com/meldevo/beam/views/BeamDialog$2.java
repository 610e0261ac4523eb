/*
 * Cancels the dialog on tap, which runs any attached cancel listener before closing.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

final class BeamDialog$2
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
