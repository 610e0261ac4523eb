/*
 * Dialog button handler on the video offer screen that declines the offer and then closes the
 * screen, in that order.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class HangUpListener implements DialogInterface.OnClickListener {

    HangUpListener(VideoOfferActivity activity) {
        this.activity = activity;
    }

    final VideoOfferActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.decline();
        activity.finish();
    }
}
