/*
 * Filters the picker's list as the search text changes; submitting the query does nothing extra.
 */
package com.meldevo.beam.signin;

import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final CountryCodePickerFragment picker;

    SearchQueryListener(CountryCodePickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter's filter runs asynchronously, and returning false leaves the SearchView's
        // default handling in place.
        picker.adapter.getFilter().filter(newText);
        return false;
    }
}
