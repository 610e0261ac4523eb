/*
 * Dismisses the dialog on tap; no cancel listener fires on this path.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

final class BeamDialog$49
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
