package com.meldevo.avatar;

import com.meldevo.utils.RunnableTask;

/**
 * Runs 3000 ms after a health change; hides the warning only if health is still 1 at that time.
 */
class HideQualityTask extends RunnableTask
{
    final VideoCallSession owner;

    HideQualityTask(VideoCallSession owner)
    {
        this.owner = owner;
    }

    @Override
    public void doRun()
    {
        try
        {
            int health = owner.callSession.getCallHealth();
            if ((health == 1) && (owner.qualityWarning != null)) {
                owner.qualityWarning.setVisibility(8);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
