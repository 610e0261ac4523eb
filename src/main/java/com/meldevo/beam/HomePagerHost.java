package com.meldevo.beam;

/**
 * What the home pager offers to its pages: whether the tab strip and the search are up, and the
 * notices that the contacts changed or a message store sync finished.
 */
public interface HomePagerHost {

    void onContactsChanged();

    boolean shouldShowTabs();

    boolean isSearchActive();

    void onSyncFinished();
}
