package com.meldevo.beam.dialog;

import android.view.MenuItem;

/**
 * Receives the popup menu item the user picked from DialogHelper's menus.
 */
public interface MenuCallback
{
    void onMenuItemSelected(MenuItem item);
}
