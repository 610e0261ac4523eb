package com.meldevo.beam.signin;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meldevo.utils.Log;

class PhoneEditorActionListener implements TextView.OnEditorActionListener {
    final PhoneNumberFragment owner;

    PhoneEditorActionListener(PhoneNumberFragment fragment) {
        this.owner = fragment;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The action bits of the action id are compared with IME_ACTION_DONE, which ignores flag
        // bits; pressing Done acts like tapping submit.
        if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
            Log.log(PhoneNumberFragment.TAG, ": init: phoneNumberEditText onEditorAction: IME_ACTION_DONE");
            this.owner.onClick(this.owner.submitButton);
        }
        return false;
    }
}
