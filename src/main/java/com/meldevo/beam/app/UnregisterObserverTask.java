/*
 * Unregisters a CallLogObserver when run; checking and setting its handled flag first makes
 * repeated runs do nothing.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.RunnableTask;

class UnregisterObserverTask extends RunnableTask {

    final CallLogObserver observer;

    UnregisterObserverTask(CallLogObserver observer) {
        this.observer = observer;
    }

    @Override
    public void doRun() {
        if (!observer.handled) {
            observer.handled = true;
            observer.stopObserving();
        }
    }

}
