/*
 * Menu callback that applies the chosen country menu item to the phone number fragment, using the
 * item id as the position in its sorted country lists.
 */
package com.meldevo.beam.signin;

import android.view.MenuItem;

import com.meldevo.beam.dialog.MenuCallback;
import com.meldevo.utils.Log;

class CountryMenuItemListener implements MenuCallback {

    final PhoneNumberFragment owner;

    CountryMenuItemListener(PhoneNumberFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMenuItemSelected(final MenuItem item) {
        Log.log(PhoneNumberFragment.TAG, ": init: onMenuItemClick: item=" + item.toString());
        // Negative ids are ignored, and setCountrySelection ignores ids past the end of the list.
        if (item.getItemId() < 0) {
            return;
        }
        owner.setCountrySelection(item.getItemId(), false);
    }
}
