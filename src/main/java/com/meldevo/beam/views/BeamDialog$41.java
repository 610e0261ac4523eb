/*
 * Calls killService(true) on the BeamApp instance when the button is tapped; any failure is only
 * printed.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;

final class BeamDialog$41
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      BeamApp.getInstance().killService(true);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
