package com.meldevo.beam.dialog;

import android.content.DialogInterface;

/**
 * Forwards a negative-button click from showSimpleDialog to DialogCallback.onNegative; a null
 * callback makes the click do nothing.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {
    final DialogCallback callback;
    NegativeClickListener(DialogCallback cb) {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null)
            callback.onNegative(dialog, which);
    }
}
