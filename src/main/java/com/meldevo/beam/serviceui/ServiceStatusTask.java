/*
 * Task that, when run, asks the control activity to show its restart dialog; it carries no state
 * besides that activity.
 */
package com.meldevo.beam.serviceui;

import com.meldevo.utils.RunnableTask;

class ServiceStatusTask extends RunnableTask {
    final ServiceControlActivity activity;

    ServiceStatusTask(final ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.showRestartDialog();
    }
}
