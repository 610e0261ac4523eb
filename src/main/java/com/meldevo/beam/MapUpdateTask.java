/*
 * Posted by MapLongClickListener; it reaches the activity through that listener and refreshes its
 * location when run.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class MapUpdateTask extends RunnableTask {
    final MapLongClickListener listener;

    MapUpdateTask(MapLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void doRun() {
        this.listener.activity.refreshLocation();
    }
}
