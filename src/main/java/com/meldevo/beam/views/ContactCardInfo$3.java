package com.meldevo.beam.views;

import android.content.DialogInterface;

/**
 * Delete button of the delete confirmation; dismisses it and starts deleteContact.
 */
class ContactCardInfo$3
  implements DialogInterface.OnClickListener
{
  final ContactCardInfo info;

  ContactCardInfo$3(ContactCardInfo paramContactCardInfo)
  {
   info = paramContactCardInfo;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
    this.info.deleteContact();
  }
}
