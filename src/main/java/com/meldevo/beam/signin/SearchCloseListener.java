/*
 * Shows the picker's title again when the search field closes, undoing SearchClickListener, which
 * hides it.
 */
package com.meldevo.beam.signin;

import android.view.View;
import android.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener {
    final CountryCodePickerFragment owner;

    SearchCloseListener(CountryCodePickerFragment owner) {
        this.owner = owner;
    }

    public boolean onClose() {
        // The title is shown again when search closes.
        this.owner.titleView.setVisibility(View.VISIBLE);
        // Returning false lets SearchView carry out its default close behaviour as well.
        return false;
    }
}
