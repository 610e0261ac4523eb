/*
 * When run, stops the owning observer's observation once and marks it handled, so a repeated run
 * does nothing.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.RunnableTask;

class DeferredRunTask extends RunnableTask{
    final CallLogObserver owner;

    DeferredRunTask(CallLogObserver observer)
    {
        owner = observer;
    }

    @Override
    public void doRun() {
        if(!owner.handled)
        {
            owner.handled = true;
            owner.stopObserving();
        }
    }
}
