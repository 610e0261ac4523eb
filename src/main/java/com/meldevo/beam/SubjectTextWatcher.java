package com.meldevo.beam;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the subject's clear button while the subject field holds text, and hides it when the
 * field is empty.
 */
class SubjectTextWatcher implements TextWatcher {
    final ContactPickerFragment fragment;

    SubjectTextWatcher(ContactPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.subjectCancelButton != null) {
            fragment.subjectCancelButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
