/*
 * Reacts to edits of the owning phone fragment's prefix field. It looks up the typed code in a map
 * from "+code" strings to list positions and, on a hit, selects that country in the owner;
 * otherwise it writes an error into the owner's country label. Only afterTextChanged does work,
 * and it reads the prefix field directly rather than the Editable passed in.
 */
package com.meldevo.beam.signin;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.Map;

class CountryCodeWatcher implements TextWatcher {
    final PhoneNumberFragment owner;
    final Map countryCodes;

    CountryCodeWatcher(PhoneNumberFragment phoneNumberFragment, Map map) {
        this.owner = phoneNumberFragment;
        this.countryCodes = map;
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        String iCode = PhoneNumberUtils.stripSeparators(this.owner.prefixEdit.getText().toString());
        Log.log(PhoneNumberFragment.TAG, ": init: afterTextChanged: iCode=", iCode);
        // An empty or separator-only prefix shows the pick-a-country error and skips the lookup.
        if (TextUtils.isEmpty(iCode)) {
            this.owner.countryNameLabel.setText(this.owner.getString(R.string.service_sms_prov_pick_country_code_error));
            return;
        }
        try {
            // A code missing from the map makes get return null. Unboxing that null into the int
            // field throws NullPointerException, which the catch below turns into the invalid-code
            // message, and selectedIndex keeps its old value.
            this.owner.selectedIndex = (Integer) this.countryCodes.get("+" + iCode);
            Log.log(PhoneNumberFragment.TAG, ": init: afterTextChanged: iCode=", Integer.valueOf(this.owner.selectedIndex));
            this.owner.setCountrySelection(this.owner.selectedIndex, true);
        } catch (Exception e) {
            this.owner.countryNameLabel.setText(String.format(this.owner.getString(R.string.service_sms_prov_pick_country_code_invalid), new Object[]{iCode}));
        }
    }
}
