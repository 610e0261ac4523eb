/*
 * Task that shows the fragment's search area using the polling value set on it.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class RefreshSearchAreaRunnable extends RunnableTask {
    final ContactsFragment owner;
    /**
     * Read only when the task runs, so the last value set wins; it is 0 if never set.
     */
    public int polling;

    RefreshSearchAreaRunnable(ContactsFragment ctx) {
        owner = ctx;
    }

    @Override
    public void doRun() {
        Log.log(ContactsFragment.TAG, ": RefreshSearchAreaRunnable: isPolling=", polling);

        owner.showSearchArea(polling);
    }
}
