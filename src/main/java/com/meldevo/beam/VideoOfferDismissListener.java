/*
 * On any dismissal of its dialog, declines the video offer and then finishes the offer activity,
 * in that order.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class VideoOfferDismissListener implements DialogInterface.OnDismissListener {
    final VideoOfferActivity activity;

    VideoOfferDismissListener(final VideoOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        activity.decline();
        activity.finish();
    }
}
