/*
 * Sets a row's RCS badge visibility on the UI thread, using the result computed by the
 * RcsCapabilityTask that posted it.
 */
package com.meldevo.beam.adapter;

import android.view.View;

class RcsVisibilityUpdater implements Runnable {
    final RcsCapabilityTask task;
    final boolean hasRcs;

    RcsVisibilityUpdater(RcsCapabilityTask task, boolean hasRcs) {
        this.task = task;
        this.hasRcs = hasRcs;
    }

    @Override
    public void run() {
        task.viewHolder.badgeIcon.setVisibility(hasRcs ? View.VISIBLE : View.GONE);
    }

}
