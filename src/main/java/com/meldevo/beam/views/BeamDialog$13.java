/*
 * Opens the file at the stored path in an external app through UiCommons, then clears the
 * per-contact user state that BeamApp keeps.
 */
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
  
  BeamDialog$13(Context context, String filePath, String contactId)
  {
    this.context = context;
    this.filePath = filePath;
    this.contactId = contactId;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    UiCommons.openFileWithNativeApp(this.context, this.filePath);
    // This runs after the open call returns, so if opening throws, the contact's state is not
    // cleared.
    BeamApp.clearUserState(this.contactId);
  }
}
