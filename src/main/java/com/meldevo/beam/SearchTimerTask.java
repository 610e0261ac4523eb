/*
 * Timer task fired 300 ms after a query is queued. It hands the search to a SearchWorkTask on the
 * task scheduler, and that worker fills the results and query fields that ShowResultsTask reads.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.TimerTask;

class SearchTimerTask extends TimerTask {
    final SearchFragment searchFragment;
    ArrayList<Object> results;
    String query;

    SearchTimerTask(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void run() {
        try {
            TaskScheduler.execute(new SearchWorkTask(this), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.log("ContactsScreen: MyTimerTask: doRun: end");
    }
}
