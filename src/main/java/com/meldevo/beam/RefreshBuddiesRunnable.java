/*
 * Reloads the fragment's contact list and then, if asked, restores the list's saved scroll
 * position for the current filter.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ListView;

import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class RefreshBuddiesRunnable extends RunnableTask {
    final ContactsFragment owner;

    private final boolean forceScroll;

    public RefreshBuddiesRunnable(ContactsFragment ctx, boolean forceScroll) {
        this.owner = ctx;
        this.forceScroll = forceScroll;
    }

    @Override
    public void doRun() {
        Log.log(ContactsFragment.TAG, ": RefreshBuddiesRunnable");

        try {
            int currentFilterState = PortalSettings.getInstance().getInt("CONTACT_FILTER");
            Log.log(ContactsFragment.TAG, ": RefreshBuddiesRunnable: currentFilterState = " + currentFilterState);
            owner.reloadContactList(false);
        } finally {
            synchronized (ContactsFragment.REFRESH_LOCK) {
                owner.refreshTask = null;
            }
        }
        Log.log(ContactsFragment.TAG, ": RefreshBuddiesRunnable: done");

        try {
            if (forceScroll) {
                int currentFilterState = PortalSettings.getInstance().getInt("CONTACT_FILTER");
                View view = owner.getView();
                if (view != null) {
                    ListView lv = (ListView) owner.getView().findViewById(android.R.id.list);
                    // scrollPositions holds, for each filter state, the item position and the top
                    // offset passed to setSelectionFromTop. For example, [12, -40] selects item 12
                    // with its top 40 pixels above the top of the list.
                    lv.setSelectionFromTop(owner.scrollPositions[currentFilterState][0], owner.scrollPositions[currentFilterState][1]);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
