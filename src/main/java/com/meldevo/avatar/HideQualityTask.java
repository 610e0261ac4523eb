/*
 * Delayed runnable that hides the quality warning only if call health still reads 1 when it runs.
 * If health drops during the delay, the warning stays shown; failures are printed, not thrown.
 */
package com.meldevo.avatar;

import android.view.View;

import com.meldevo.utils.RunnableTask;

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
                owner.qualityWarning.setVisibility(View.GONE);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
