/*
 * Dialog button handler that only dismisses the dialog and leaves the overlay activity open.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
      final DialerNativeOverlayActivity activity;

   DismissDialogListener2(DialerNativeOverlayActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
