package com.meldevo.beam.dialog;

import android.content.DialogInterface;

/**
 * Routes a negative-button click, with its dialog and button index, to DialogCallback.onNegative;
 * a null callback makes the click a no-op.
 */
final class AdvancedNegativeListener implements DialogInterface.OnClickListener {
    final DialogCallback callback;
    AdvancedNegativeListener(DialogCallback cb) {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null)
            callback.onNegative(dialog, which);
    }
}
