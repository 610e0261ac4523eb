package com.meldevo.beam.dialog;

import android.content.DialogInterface;

/**
 * Forwards a neutral-button click from showSimpleDialog to DialogCallback.onNeutral, and does
 * nothing when the callback is null.
 */
final class NeutralClickListener implements DialogInterface.OnClickListener {
    final DialogCallback callback;
    NeutralClickListener(DialogCallback cb) {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null)
            callback.onNeutral(dialog, which);
    }
}
