/*
 * Runnable that moves handling of an incoming video-share invitation onto the handler's thread by
 * calling the session's onIncomingVideoShare.
 */
package com.meldevo.avatar;

import com.meldevo.utils.RunnableTask;

class IncomingVideoTask extends RunnableTask
{
    final VideoCallSession owner;

    IncomingVideoTask(VideoCallSession owner)
    {
        this.owner = owner;
    }

    @Override
    public void doRun()
    {
        owner.onIncomingVideoShare();
    }
}
