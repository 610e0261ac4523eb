/*
 * Back handler for the delete confirmation: it only dismisses the dialog and leaves the contact
 * and activity untouched.
 */
package com.meldevo.beam.views;

import android.content.DialogInterface;

class ContactCardInfo$4
  implements DialogInterface.OnClickListener
{
  final ContactCardInfo info;

  ContactCardInfo$4(ContactCardInfo info)
  {
 this.info = info;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
