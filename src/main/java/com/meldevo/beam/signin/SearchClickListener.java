package com.meldevo.beam.signin;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final CountryCodePickerFragment owner;

    SearchClickListener(CountryCodePickerFragment owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        // The title is hidden while searching to make room.
        this.owner.titleView.setVisibility(View.GONE);
    }
}
