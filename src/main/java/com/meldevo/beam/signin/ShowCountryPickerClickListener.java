/*
 * Click listener that opens the country picker from the phone number page, which then receives the
 * chosen country.
 */
package com.meldevo.beam.signin;

import android.view.View;

class ShowCountryPickerClickListener implements View.OnClickListener {

    final PhoneNumberFragment fragment;

    ShowCountryPickerClickListener(PhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showCountryPicker();
    }
}
