package com.meldevo.beam.dialog;

import android.content.DialogInterface;

/**
 * Routes a neutral-button click to DialogCallback.onNeutral, passing the dialog and button index;
 * does nothing when the callback is null.
 */
final class AdvancedNeutralListener implements DialogInterface.OnClickListener {
    final DialogCallback callback;
    AdvancedNeutralListener(DialogCallback cb) {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null)
            callback.onNeutral(dialog, which);
    }
}
