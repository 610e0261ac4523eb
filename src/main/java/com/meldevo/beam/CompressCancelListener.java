package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * Cancel only closes the prompt; the owner's compress flag stays unchanged.
 */
class CompressCancelListener implements DialogInterface.OnClickListener {
    final CompressPromptTask task;

    CompressCancelListener(CompressPromptTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
