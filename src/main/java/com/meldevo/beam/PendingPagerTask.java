package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Refreshes the home pager's tab strip.
 */
class PendingPagerTask extends RunnableTask {
    final HomeActivityPager pager;

    PendingPagerTask(HomeActivityPager homeActivityPager) {
        this.pager = homeActivityPager;
    }

    @Override
    public void doRun() {
        pager.refreshPagerTabs();
    }
}
