/*
 * Dialog button listener whose click only dismisses the dialog it was pressed in; the stored task
 * plays no part in that.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final PresenceResultRunnable task;

    DismissClickListener(final PresenceResultRunnable task) {
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }
}
