/*
 * Contract for applying display settings, refreshing, releasing, preparing an options menu and
 * selecting a page by index.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.Menu;

public interface ActivityCallbacks {
    void applyDisplay(Context context, boolean animate);

    void refresh();

    void release();

    boolean prepareMenu(Menu menu);

    void selectPage(int page);
}
