/*
 * When the share dialog is canceled, ends the call session's share with both flags false; any
 * exception is printed so the cancel completes.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class VideoShareCancelListener implements DialogInterface.OnCancelListener {
    final VideoShareActivity activity;

    VideoShareCancelListener(final VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        try {
            activity.callSession.endShare(false, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
