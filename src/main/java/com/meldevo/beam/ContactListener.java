package com.meldevo.beam;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;

/**
 * A home page that shows contacts and is told of presence changes: updated buddies, updated
 * watchers and a change of one buddy's state. A page that shows no presence keeps the defaults.
 */
public interface ContactListener {

    default void onBuddiesUpdated(Buddy[] buddies) {
    }

    default void onWatchersUpdated(Watcher[] watchers) {
    }

    default void onBuddyStateChanged(boolean isMyself, Uri uri, int serviceCaps) {
    }
}
