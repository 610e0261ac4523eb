/*
 * Reads the title the user typed and hands it, with the stored contact name, to
 * BeamDialog.placeCallOrShowError, which either places the call or shows an error.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.meldevo.utils.Log;

final class BeamDialog$25
  implements DialogInterface.OnClickListener
{
  final EditText titleInput;
  final Activity activity;
  final String contactName;
  
  BeamDialog$25(EditText titleInput, Activity activity, String contactName)
  {
    this.titleInput = titleInput;
    this.activity = activity;
    this.contactName = contactName;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The EditText keeps its text after the dialog is cancelled, so the read below still works; an
    // empty field gives an empty title, passed on unchanged.
    dialog.cancel();
    String title = this.titleInput.getText().toString();
    Log.log("BeamDialog : buildComposeCallTilteDialog: entered title :  ", title);
    BeamDialog.placeCallOrShowError(this.activity, this.contactName, title);
  }
}
