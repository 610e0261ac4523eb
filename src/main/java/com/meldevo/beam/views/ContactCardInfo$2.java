/*
 * Discard handler: it dismisses the dialog, reloads every field from the vCard, and finishes with
 * RESULT_OK marked as not modified.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ContactCardInfo$2
  implements DialogInterface.OnClickListener
{
  ContactCardInfo info;

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    info.revertFields();
    Intent intent = new Intent();
    intent.putExtra("EXTRA_IS_FOR_MODIFED_RESULT", false);
    info.activity.setResult(Activity.RESULT_OK, intent);
    info.activity.finish();
  }
}
