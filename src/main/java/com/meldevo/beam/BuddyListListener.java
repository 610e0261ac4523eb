package com.meldevo.beam;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;

/**
 * A screen that shows presence: HomeActivityPager hands it the buddy list events it receives
 * (one buddy's state, updated buddies, updated watchers) and asks it to refresh.
 */
public interface BuddyListListener {

    void onBuddyStateChanged(boolean isMyself, Uri uri, int serviceCaps);

    void onBuddiesUpdated(Buddy[] buddies);

    void onWatchersUpdated(Watcher[] watchers);

    void refresh();
}
