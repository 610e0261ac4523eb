/*
 * Handles the decline button of the incoming video-share prompt. It dismisses the dialog first,
 * then asks the owning session to reject the incoming share.
 */
package com.meldevo.avatar;

import android.content.DialogInterface;

class DeclineClickListener implements DialogInterface.OnClickListener
{
    final VideoCallSession owner;

    DeclineClickListener(VideoCallSession owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        owner.rejectIncomingVideo();
    }
}
