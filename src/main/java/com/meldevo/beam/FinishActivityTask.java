/*
 * Runnable that calls finish on the given CallActivityForAlias when run; posting it defers the
 * finish to the target thread's queue.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class FinishActivityTask extends RunnableTask
{
    final CallActivityForAlias activity;

    FinishActivityTask(CallActivityForAlias callActivityForAlias)
    {
        activity = callActivityForAlias;
    }

    @Override
    public void doRun()
    {
        activity.finish();
    }
}
