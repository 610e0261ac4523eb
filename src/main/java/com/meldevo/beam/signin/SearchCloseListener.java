package com.meldevo.beam.signin;

import android.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener {
    final CountryCodePickerFragment owner;

    SearchCloseListener(CountryCodePickerFragment owner) {
        this.owner = owner;
    }

    public boolean onClose() {
        // The title is shown again when search closes; 0 is VISIBLE.
        this.owner.titleView.setVisibility(0);
        return false;
    }
}
