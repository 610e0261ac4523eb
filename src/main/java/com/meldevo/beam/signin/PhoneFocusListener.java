/*
 * When the phone fragment's prefix field gains focus while holding no digits after separators are
 * stripped, resets the country choice to index 0. It passes false to setCountrySelection, where
 * CountryCodeWatcher passes true.
 */
package com.meldevo.beam.signin;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;

class PhoneFocusListener implements View.OnFocusChangeListener {
    final PhoneNumberFragment owner;

    PhoneFocusListener(PhoneNumberFragment phoneNumberFragment) {
        this.owner = phoneNumberFragment;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && TextUtils.isEmpty(PhoneNumberUtils.stripSeparators(this.owner.prefixEdit.getText().toString()))) {
            this.owner.selectedIndex = 0;
            this.owner.setCountrySelection(this.owner.selectedIndex, false);
        }
    }
}
