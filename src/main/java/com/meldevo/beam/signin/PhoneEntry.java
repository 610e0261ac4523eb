package com.meldevo.beam.signin;

import android.view.View;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.dialog.MenuCallback;

/**
 * A click on the "+" label opens the country list as a popup menu under it; the chosen option
 * index goes to the menu callback, which selects that country.
 */
class PhoneEntry implements View.OnClickListener {
    final PhoneNumberFragment owner;
    final MenuCallback callback;

    PhoneEntry(PhoneNumberFragment owner, MenuCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.showPopupMenu(v.getContext(), v, 0, null, null, callback, owner.countryNames);
    }
}
