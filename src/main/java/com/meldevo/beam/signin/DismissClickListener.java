/*
 * Click listener that closes the country picker dialog when its view is tapped.
 */
package com.meldevo.beam.signin;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final CountryCodePickerFragment picker;

    DismissClickListener(CountryCodePickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        picker.dismiss();
    }
}
