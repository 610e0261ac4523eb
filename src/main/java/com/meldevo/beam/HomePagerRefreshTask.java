/*
 * Asks the hosting HomeActivityPager to refresh its pager tabs; it does nothing when the fragment
 * is detached or has another type of host.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class HomePagerRefreshTask extends RunnableTask {
    final KeypadFragment owner;

    HomePagerRefreshTask(KeypadFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void doRun() {
        if (owner.getActivity() instanceof HomeActivityPager)
            ((HomeActivityPager) owner.getActivity()).refreshPagerTabs();
    }
}
