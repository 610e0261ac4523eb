/*
 * Re-enables the preference held by an RCS toggle task; that task posts it to the helper's handler
 * once its service call ends.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class PreferenceEnableTask
extends RunnableTask {
    final RcsToggleTask task;

    PreferenceEnableTask(RcsToggleTask task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        this.task.preference.setEnabled(true);
    }
}
