package com.meldevo.beam.dialog;

import android.content.DialogInterface;

/**
 * Routes a positive-button click to DialogCallback.onPositive with the dialog and button index,
 * and ignores it when no callback was supplied.
 */
final class AdvancedPositiveListener implements DialogInterface.OnClickListener {
    final DialogCallback callback;
    AdvancedPositiveListener(DialogCallback cb) {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null)
            callback.onPositive(dialog, which);
    }
}
