/*
 * Dialog button handler that dismisses the dialog for any button index and does nothing else.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {

    CancelDialogListener2(VideoCallActivity owner) {
        this.owner = owner;
    }

    final VideoCallActivity owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
