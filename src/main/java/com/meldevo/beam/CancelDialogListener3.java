/*
 * Dialog button handler that cancels the dialog and does nothing else, leaving any cancel listener
 * on the dialog to react.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelDialogListener3 implements DialogInterface.OnClickListener {
    
    final ChatActivity activity;
    
    CancelDialogListener3(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
