/*
 * Runs on the UI thread to hand the worker's latest results and query to showResults.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ShowResultsTask extends RunnableTask {
    final SearchWorkTask task;

    ShowResultsTask(SearchWorkTask task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        task.timerTask.searchFragment.showResults(task.timerTask.results, task.timerTask.query);
    }
}
