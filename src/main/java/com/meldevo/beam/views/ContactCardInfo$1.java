/*
 * Save handler for a dialog: it dismisses the dialog and stores the edited vCard through
 * saveVcard. It then returns RESULT_OK with the modified flag and the buddy UID, and finishes the
 * activity.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

import java.io.IOException;

class ContactCardInfo$1
  implements DialogInterface.OnClickListener
{
  ContactCardInfo info;

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    try
    {
      info.saveVcard();
      Intent intent = new Intent();
      intent.putExtra("EXTRA_IS_FOR_MODIFED_RESULT", true);
      intent.putExtra("EXTRA_BUDDY_UID", info.buddy.getUID());
      info.activity.setResult(Activity.RESULT_OK, intent);
      info.activity.finish();
      return;
    }
    catch (IOException e)
    {
      // On IOException, such as saveVcard rejecting a native buddy that is not myself, the error
      // message is shown and the activity stays open.
      e.printStackTrace();
      ActivityTracker.showDialog(info.activity, ActivityTracker.getString(R.string.dialog_error), e.getMessage(), true);
    }
  }
}
