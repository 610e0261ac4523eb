package com.meldevo.beam.dialog;

import android.content.DialogInterface;

/**
 * Forwards a dialog cancel to DialogCallback.onCancel; with a null callback the cancel is ignored.
 * createDialog installs it.
 */
final class AdvancedCancelListener implements DialogInterface.OnCancelListener {
    final DialogCallback callback;
    AdvancedCancelListener(DialogCallback cb) {
        callback = cb;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null)
            callback.onCancel(dialog);
    }
}
