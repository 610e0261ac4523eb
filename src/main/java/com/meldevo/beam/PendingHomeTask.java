package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Refreshes the home pages once the session is ready.
 */
class PendingHomeTask extends RunnableTask {
    final HomeActivityPager pager;

    PendingHomeTask(HomeActivityPager homeActivityPager) {
        this.pager = homeActivityPager;
    }

    @Override
    public void doRun() {
        pager.onSessionReady();
    }
}
