/*
 * Handles a tap in the country picker list. It stores the tapped entry string under "country" in
 * the shared bundle, passes it straight to the target fragment's onActivityResult with result code
 * 1, and then closes the picker.
 */
package com.meldevo.beam.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class CountryItemClickListener implements AdapterView.OnItemClickListener {

    final CountryCodePickerFragment picker;
    final Bundle resultBundle;

    CountryItemClickListener(CountryCodePickerFragment picker,
                             Bundle resultBundle) {
        this.picker = picker;
        this.resultBundle = resultBundle;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String country = (String) picker.listView.getItemAtPosition(position);
        resultBundle.putString("country", country);
        Intent intent = new Intent();
        intent.putExtras(resultBundle);
        // The result is delivered by a direct call rather than through the activity, so a target
        // fragment must have been set; PhoneNumberFragment sets itself with request code 1.
        picker.getTargetFragment().onActivityResult(picker.getTargetRequestCode(), 1, intent);
        picker.dismiss();
    }
}
