package com.meldevo.beam;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Redraws the initials avatar of the wizard's personal info page while a name is typed.
 */
class NameTextWatcher implements TextWatcher {
    final OutTheBoxPermissionsFragment owner;

    NameTextWatcher(OutTheBoxPermissionsFragment fragment) {
        this.owner = fragment;
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        owner.updateInitialsAvatar();
    }
}
