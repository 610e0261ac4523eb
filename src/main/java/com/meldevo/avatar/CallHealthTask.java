/*
 * Runnable posted when call health changes. It asks the owning session to refresh the quality
 * indicator with auto-hide allowed, and prints any Throwable instead of throwing it.
 */
package com.meldevo.avatar;

import com.meldevo.utils.RunnableTask;

class CallHealthTask extends RunnableTask
{
    final VideoCallSession owner;

    CallHealthTask(VideoCallSession owner)
    {
        this.owner = owner;
    }

    @Override
    public void doRun()
    {
        try
        {
            owner.updateCallHealth(true);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
