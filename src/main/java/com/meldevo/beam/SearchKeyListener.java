/*
 * Key listener for the search box that hides the keyboard when Enter or the D-pad centre key goes
 * down.
 */
package com.meldevo.beam;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {
    final SearchFragment searchFragment;

    SearchKeyListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean accept = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int code = keyCode;
            if (code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_DPAD_CENTER) {
                searchFragment.searchBox.hideKeyboard();
                // Returning true consumes that key-down, so the box does not act on Enter itself;
                // key-up events and other keys return false.
                accept = true;
            }
        }

        return accept;
    }
}
