/*
 * Keyboard action handler for the OTP field. On Done or Next, it submits through the fragment's
 * click handler, as if the submit button were pressed, unless the field is empty.
 */
package com.meldevo.beam.signin;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meldevo.utils.Log;

class OtpEditorActionListener implements TextView.OnEditorActionListener {

    final SignInOtpFragment fragment;

    OtpEditorActionListener(SignInOtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The mask strips flag bits from actionId, so only the bare action value is compared.
        switch (actionId & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_DONE: {
                Log.log("SignInOtpFragment", ": init: otpEditText onEditorAction: IME_ACTION_DONE");
                if (!TextUtils.isEmpty(fragment.otpEditText.getText().toString())) {
                    fragment.onClick(fragment.submitButton);
                }
                break;
            }
            case EditorInfo.IME_ACTION_NEXT: {
                Log.log("SignInOtpFragment", ": init: otpEditText onEditorAction: IME_ACTION_NEXT");
                if (!TextUtils.isEmpty(fragment.otpEditText.getText().toString())) {
                    fragment.onClick(fragment.submitButton);
                }
                break;
            }
        }
        // Returning false marks the action as unhandled, so the TextView still runs its default
        // handling for it.
        return false;
    }
}
