/*
 * Handles the accept button of the incoming video-share prompt. It logs, dismisses the dialog,
 * then hands control to the owning session's acceptIncomingVideo.
 */
package com.meldevo.avatar;

import android.content.DialogInterface;

import com.meldevo.utils.Log;

class AcceptClickListener implements DialogInterface.OnClickListener
{
    final VideoCallSession owner;

    AcceptClickListener(VideoCallSession owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Log.log(new Object[] { "VideoShareHandler: showIncomingVideoSharePrompt : on accept video" });
        dialog.dismiss();
        owner.acceptIncomingVideo();
    }
}
