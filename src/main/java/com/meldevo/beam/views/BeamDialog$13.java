package com.meldevo.beam.views;

import android.content.Context;
import android.content.DialogInterface;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;

final class BeamDialog$13
  implements DialogInterface.OnClickListener
{
  final Context context;
  final String filePath;
  final String contactId;
  
  BeamDialog$13(Context paramContext, String paramString1, String paramString2)
  {
    this.context = paramContext;
    this.filePath = paramString1;
    this.contactId = paramString2;
  }
  
  /**
   * Opens the file in an external app, then clears the state kept for contactId.
   */
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    UiCommons.openFileWithNativeApp(this.context, this.filePath);
    BeamApp.clearUserState(this.contactId);
  }
}
