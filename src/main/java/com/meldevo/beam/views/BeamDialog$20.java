/*
 * Starts the image share screen for a single URI, choosing the share mode from which item or
 * button was tapped.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.content.DialogInterface;

import com.meldevo.beam.FileTransferActivity;

import java.util.ArrayList;

import oblafen.Uri;

final class BeamDialog$20
  implements DialogInterface.OnClickListener
{
  final String uriString;
  final Context context;
  
  BeamDialog$20(String uriString, Context context)
  {
    this.uriString = uriString;
    this.context = context;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Only which == 0 gives mode 4; any other value, such as 1 or the positive button's -1, gives
    // mode 1.
    int mode = which == 0 ? 4 : 1;
    ArrayList<Uri> uris = new ArrayList<>();
    uris.add(new Uri(this.uriString));
    FileTransferActivity.showForImageShare(this.context, uris, mode);
  }
}
