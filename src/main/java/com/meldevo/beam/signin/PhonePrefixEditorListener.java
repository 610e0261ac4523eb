/*
 * Moves focus from the prefix field to the phone number field when the keyboard action named as
 * Done in the log fires on the prefix field.
 */
package com.meldevo.beam.signin;

import android.view.KeyEvent;
import android.widget.TextView;

import com.meldevo.utils.Log;

class PhonePrefixEditorListener implements TextView.OnEditorActionListener {
    final PhoneNumberFragment owner;

    PhonePrefixEditorListener(PhoneNumberFragment phoneNumberFragment) {
        this.owner = phoneNumberFragment;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Masking with 255 keeps the low eight bits, so flag bits above them don't affect the
        // comparison with 6. The log line names that action IME_ACTION_DONE.
        if ((actionId & 255) == 6) {
            Log.log(PhoneNumberFragment.TAG, ": init: phoneNumberPrefix onEditorAction: IME_ACTION_DONE");
            this.owner.focusAndShowKeyboard(this.owner.phoneNumberEdit);
        }
        // Returning false marks the action as not consumed, so default editor handling still runs.
        return false;
    }
}
