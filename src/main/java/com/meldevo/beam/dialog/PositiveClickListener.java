package com.meldevo.beam.dialog;

import android.content.DialogInterface;

/**
 * Forwards a positive-button click from showSimpleDialog to DialogCallback.onPositive; with a null
 * callback the click is ignored.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {
    final DialogCallback callback;
    PositiveClickListener(DialogCallback cb) {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null)
            callback.onPositive(dialog, which);
    }
}
