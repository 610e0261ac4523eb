/*
 * Delete confirmation handler from showDeleteConfirm: it dismisses the dialog and starts
 * deleteContact.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

class ContactCardInfo$3
  implements DialogInterface.OnClickListener
{
  final ContactCardInfo info;

  ContactCardInfo$3(ContactCardInfo info)
  {
   this.info = info;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    this.info.deleteContact();
  }
}
