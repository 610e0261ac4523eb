/*
 * Button click listener that cancels the dialog it was built with; Dialog.cancel runs that
 * dialog's cancel handling before dismissing it.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.view.View;

class DialogCancelClickListener implements View.OnClickListener {
  private final Dialog dialog;
  private final ProfileListFragment screen;

  DialogCancelClickListener(ProfileListFragment screen, Dialog dialog) {
    this.screen = screen;
    this.dialog = dialog;
  }

  public void onClick(View v) {
    dialog.cancel();
  }
}
