/*
 * Click handler that first hides the remove-video dialog and then removes the local video from the
 * activity, in that order.
 */
package com.meldevo.beam;

import android.view.View;

class CallControlsClickListener implements View.OnClickListener {

    CallControlsClickListener(VideoCallActivity owner) {
        this.owner = owner;
    }

    final VideoCallActivity owner;

    @Override
    public void onClick(View v) {
        owner.hideRemoveVideoDialog();
        owner.removeLocalVideo();
    }
}
