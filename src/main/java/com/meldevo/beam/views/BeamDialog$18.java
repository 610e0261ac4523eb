/*
 * Turns Wi-Fi calling on after the user agrees, then shows the first-time Wi-Fi calling dialog
 * when the setter returns true.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;

final class BeamDialog$18
  implements DialogInterface.OnClickListener
{
  Context context;
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Dismissed first, so the follow-up dialog opens only after this one is gone.
    dialog.dismiss();
    try
    {
      boolean bool = OblafenController.getInstance().setWiFiCallingEnabled(true);
      if (bool) {
        BeamDialog.showWifiCallingFirstTimeDialog(this.context);
      }
      return;
    }
    catch (Exception e)
    {
      // Failures are only printed, and no follow-up dialog appears.
      e.printStackTrace();
    }
  }
}
