/*
 * Runnable that runs the session's cleanup for an incoming share the remote side ended.
 */
package com.meldevo.avatar;

import com.meldevo.utils.RunnableTask;

class RemoteEndedTask extends RunnableTask
{
    final VideoCallSession owner;

    RemoteEndedTask(VideoCallSession owner)
    {
        this.owner = owner;
    }

    @Override
    public void doRun()
    {
        owner.onVideoShareEnded();
    }
}
