/*
 * Runnable that re-runs the session's refreshCallState on whatever handler it is posted to.
 */
package com.meldevo.avatar;

import com.meldevo.utils.RunnableTask;

class RefreshTask extends RunnableTask
{
    final VideoCallSession owner;

    RefreshTask(VideoCallSession owner)
    {
        this.owner = owner;
    }

    @Override
    public void doRun()
    {
        owner.refreshCallState();
    }
}
