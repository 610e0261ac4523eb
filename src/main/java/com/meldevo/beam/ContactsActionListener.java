package com.meldevo.beam;

import android.content.Context;
import android.view.Menu;

/**
 * A page of HomeActivityPager: it fills the options menu and the top bar (title, popup menu) and
 * is told when it is shown, left or refreshed.
 */
public interface ContactsActionListener {

    /** Fills the options menu while this page is current */
    boolean prepareMenu(Menu menu);

    /** The pager moved to the page at this position */
    default void onPageChanged(int position) {
    }

    /** This page stops being the current page */
    default void onLeave() {
    }

    /** This page becomes (true) or stops being (false) the shown page */
    void setActive(Context context, boolean active);

    void refresh();
}
