/*
 * OTP entry page. Submit is enabled while the field has text, and submitting notifies listeners of
 * the code and then of loading. The resend button starts disabled and is turned back on by a
 * 45-second timer; retryCount and enabledRetryCount, shared with RetryEnableRunnable, let only the
 * newest pending timer enable it. On resume, a code the activity got from a link is filled in and
 * submitted 1000 ms later. Both resend timers run on the shared ActivityTracker handler and are
 * removed on pause.
 */
package com.meldevo.beam.signin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

public class SignInOtpFragment extends SignInFragment implements TextWatcher, View.OnClickListener, View.OnLongClickListener {

    /**
     * retryCount counts primary timers started and enabledRetryCount counts the ones that have
     * fired; the button is enabled when a firing makes the two equal.
     */
    int retryCount = 0;
    int enabledRetryCount = 0;

    /**
     * Each runnable is created once per fragment, so removeCallbacks can find and cancel every
     * pending post of it.
     */
    private Runnable retryEnableRunnable = new RetryEnableRunnable(this);
    private Runnable retryEnableRunnable2 = new RetryEnableSecondaryRunnable(this);
    private Runnable autoSubmitRunnable = new AutoSubmitRunnable(this);

    EditText otpEditText;
    View submitButton;
    View resendButton;

    private View otpArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_otp, container, false);
        Log.log("SignInOtpFragment", " onCreateView");
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        int lineFocusColor = getActivity().getResources().getColor(R.color.skin_second_color);

        otpEditText = (EditText)view.findViewById(R.id.otp_edit_text);
        otpEditText.addTextChangedListener(this);
        if (otpEditText.getBackground() != null) {
            otpEditText.getBackground().setColorFilter(lineFocusColor, PorterDuff.Mode.SRC_IN);
        }

        otpEditText.setOnEditorActionListener(new OtpEditorActionListener(this));

        submitButton = view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        // Runs before any text is entered, so submit starts out disabled.
        updateSubmitButton();
        resendButton = view.findViewById(R.id.resend_button);
        resendButton.setOnClickListener(this);
        // Starts the first 45-second lock, which raises retryCount to 1 on a new fragment.
        disableResendButton();

        otpArea = view.findViewById(R.id.otp_area);
        otpArea.setOnClickListener(this);
        otpArea.setOnLongClickListener(this);
    }

    private void showKeyboard() {
        otpEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED shows the keyboard even when it was not requested implicitly, and as a
        // toggle the call hides it if it is already showing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_button) {

            String otp = otpEditText.getText().toString();
            // Listeners get the code before onLoadingStarted, and the keyboard is hidden between
            // the two calls.
            notifyOtpSubmitted(otp);
            ActivityTracker.hideKeyboard((Context) getActivity(), (View) otpEditText);
            notifyLoadingStarted();

        } else if (id == R.id.resend_button) {

            // The button is disabled at once so repeated taps do nothing; the host activity must
            // be a SignInServiceActivity for the cast below.
            UiCommons.setEnabledRecursiveLight(getActivity(), resendButton, false);
            notifyResendRequested();
            ((SignInServiceActivity) getActivity()).requestOtpResend();
        } else if (id == R.id.otp_area) {
            showKeyboard();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.otp_area) {
            if (otpArea != null) {
                try {
                    // A long press on the surrounding area is passed on to the field; any
                    // exception from it is printed and not rethrown.
                    otpEditText.performLongClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateSubmitButton();
    }

    private void updateSubmitButton() {
        String otp = otpEditText.getText().toString();
        if (TextUtils.isEmpty(otp)) {
            UiCommons.setEnabledRecursiveLight(getActivity(), submitButton, false);
        } else {
            UiCommons.setEnabledRecursiveLight(getActivity(), submitButton, true);
        }
    }

    public void clearOtp() {
        // Clearing the text also disables submit through afterTextChanged.
        otpEditText.setText("");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.logToSinks("SignInOtpFragment: onPause");
        if (otpEditText != null && getActivity() != null) {
            ActivityTracker.hideKeyboard((Context) getActivity(), (View) otpEditText);
        }
        // Only the resend timers are cancelled; a pending auto-submit still runs if the fragment
        // is attached when it fires.
        ActivityTracker.getHandler().removeCallbacks(retryEnableRunnable);
        ActivityTracker.getHandler().removeCallbacks(retryEnableRunnable2);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The link code is read and then cleared at once, so a later resume does not submit it
        // again.
        String otpFromUrl = ((SignInServiceActivity)getActivity()).getOtpFromUrl();
        ((SignInServiceActivity)getActivity()).setOtpFromUrl(null);
        Log.logToSinks("SignInOtpFragment: onResume otpFromUrl=", otpFromUrl);
        if (otpFromUrl != null && !otpFromUrl.isEmpty()) {
            otpEditText.setText(otpFromUrl);
            // Filling the text enables submit through afterTextChanged, and AutoSubmitRunnable
            // clicks it after 1000 ms.
            ActivityTracker.getHandler().postDelayed(autoSubmitRunnable, 1000);
        }

        // Every resume posts a single enable timer and lines the counts up so that this timer is
        // the one that takes effect.
        ActivityTracker.getHandler().removeCallbacks(retryEnableRunnable);
        // For example, with retryCount at 2 this sets enabledRetryCount to 1, and the timer raises
        // it to 2 and enables the button. If disableResendButton runs first, retryCount becomes 3:
        // this timer then reaches only 2 and does nothing, and the newer one reaches 3.
        enabledRetryCount = retryCount - 1;
        ActivityTracker.getHandler().postDelayed(retryEnableRunnable, 45000);
    }

    /**
     * Each call locks resend for 45 seconds and raises retryCount, so only the timer from the
     * latest call enables the button again.
     */
    public void disableResendButton() {
        Log.logToSinks("SignInOtpFragment: temporaryDisableRetryButton");
        retryCount++;
        UiCommons.setEnabledRecursiveLight(getActivity(), resendButton, false);
        ActivityTracker.getHandler().postDelayed(retryEnableRunnable, 45000);
    }

    /**
     * Locks resend for 45 seconds using the secondary timer, which ignores the retry counts and
     * can therefore enable the button before a pending primary timer does.
     */
    public void disableResendButtonSecondary() {
        Log.logToSinks("SignInOtpFragment: temporaryDisableRetryButton2");
        UiCommons.setEnabledRecursiveLight(getActivity(), resendButton, false);
        ActivityTracker.getHandler().postDelayed(retryEnableRunnable2, 45000);
    }
}
