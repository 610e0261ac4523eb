/*
 * A no-op button listener: the tap runs no code of its own.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

final class BeamDialog$22
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which) {}
}
