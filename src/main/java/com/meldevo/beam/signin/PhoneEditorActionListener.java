package com.meldevo.beam.signin;

import android.view.KeyEvent;
import android.widget.TextView;

import com.meldevo.utils.Log;

class PhoneEditorActionListener implements TextView.OnEditorActionListener {
    final PhoneNumberFragment owner;

    PhoneEditorActionListener(PhoneNumberFragment fragment) {
        this.owner = fragment;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The low byte of the action id is compared with IME_ACTION_DONE (6), which ignores flag
        // bits; pressing Done acts like tapping submit.
        if ((actionId & 255) == 6) {
            Log.log(PhoneNumberFragment.TAG, ": init: phoneNumberEditText onEditorAction: IME_ACTION_DONE");
            this.owner.onClick(this.owner.submitButton);
        }
        return false;
    }
}
