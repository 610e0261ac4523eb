/*
 * View click handler that cancels the given dialog; cancel, unlike dismiss, also fires any cancel
 * listener set on that dialog.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener3 implements View.OnClickListener {
      final Dialog dialog;
      final FileBrowser2Activity activity;

   DialogCancelListener3(FileBrowser2Activity activity, Dialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      this.dialog.cancel();
   }
}
