/*
 * Runnable that runs the session's cleanup for a rejected outgoing share on the handler it is
 * posted to.
 */
package com.meldevo.avatar;

import com.meldevo.utils.RunnableTask;

class RejectedTask extends RunnableTask
{
    final VideoCallSession owner;

    RejectedTask(VideoCallSession owner)
    {
        this.owner = owner;
    }

    @Override
    public void doRun()
    {
        owner.onOutgoingVideoShareRejected();
    }
}
