/*
 * First sign-in screen, in two variants chosen from saved preferences. If a previous sign-in name
 * or phone number is stored, a welcome-back layout greets the user by name, or by formatted number
 * when no name is saved, and shows an underlined, bold change-account text; otherwise a plain
 * welcome layout is used. onCreate reads the preferences and fixes the mode, and onCreateView
 * inflates the matching layout, binds views and fills in text. The start button reports loading
 * and, when the name line is visible, stores and submits the saved number; the terms text opens a
 * web page in a dialog.
 */
package com.meldevo.beam.signin;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.views.WebViewDialogFragment;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

public class WelcomeFragment extends SignInFragment implements View.OnClickListener {
    private static final String LOG_TAG = "af";
    private View changeAccountButton;
    private TextView changeAccountText;
    private String formattedPhone;
    private String lastSignInName;
    private String phoneNumber;
    private View startButton;
    private TextView startButtonText;
    private TextView termsText;
    private TextView titleText;
    /**
     * True when either saved value is non-empty. Set once in onCreate, which must run before
     * onCreateView picks the layout.
     */
    private boolean welcomeBackMode;
    private TextView welcomeNameText;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing preference reads back as the empty default, and the mode test below treats an
        // empty value as absent.
        this.lastSignInName = PreferencesController.getPreference(getContext(), "LAST_SIGN_IN_NAME", "", true);
        this.phoneNumber = PreferencesController.getPreference(getContext(), "LAST_SIGN_IN_PHONE_NUMBER", "", true);
        this.welcomeBackMode = !this.lastSignInName.isEmpty() || !this.phoneNumber.isEmpty();
        Log.log(LOG_TAG, " onCreate: oldName=", this.lastSignInName, ", oldPhone=", this.phoneNumber, ", isWelcomeBackMode=", Boolean.valueOf(this.welcomeBackMode));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The welcome-back layout is used for a returning user; the plain welcome layout
        // otherwise.
        View rootView = this.welcomeBackMode ? inflater.inflate(R.layout.sign_in_welcome_back, container, false) : inflater.inflate(R.layout.sign_in_welcome, container, false);
        Log.log(LOG_TAG, " onCreateView");
        bindViews(rootView);
        initContent();
        return rootView;
    }

    private void bindViews(View view) {
        this.startButton = view.findViewById(R.id.start_button);
        this.startButton.setOnClickListener(this);
        this.titleText = (TextView) view.findViewById(R.id.welcome_content_title);
        this.startButtonText = (TextView) view.findViewById(R.id.start_btn_text);
        this.welcomeNameText = (TextView) view.findViewById(R.id.welcome_name);
        this.termsText = (TextView) view.findViewById(R.id.prov_terms_and_conditions_text);
        this.termsText.setOnClickListener(this);
        // The change-account views are looked up only in welcome-back mode. In plain mode these
        // fields stay null, and initContent touches them only in welcome-back mode.
        if (this.welcomeBackMode) {
            this.changeAccountButton = view.findViewById(R.id.change_account_btn);
            this.changeAccountText = (TextView) view.findViewById(R.id.change_account_txt);
            this.changeAccountText.setOnClickListener(this);
        }
    }

    private void initContent() {
        String welcomeText;
        String welcomeText2;
        if (this.welcomeBackMode) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(UiCommons.getRtlMarkIfNeeded());
            // The saved number is formatted in international style; the UiCommons mark, if any, is
            // placed before it.
            stringBuilder.append(PhoneFormatter.format(getActivity(), this.phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            this.formattedPhone = stringBuilder.toString();
            // With no saved name, the formatted number stands in for it, both in the greeting and
            // in the change-account text.
            if (this.lastSignInName.isEmpty()) {
                welcomeText = getString(R.string.welcome_name, new Object[]{this.formattedPhone});
                this.welcomeNameText.setText(welcomeText);
                welcomeText2 = getResources().getString(R.string.signin_change_account1, new Object[]{this.formattedPhone});
            } else {
                welcomeText = getString(R.string.welcome_name, new Object[]{this.lastSignInName});
                this.welcomeNameText.setText(welcomeText);
                welcomeText2 = getResources().getString(R.string.signin_change_account1, new Object[]{this.lastSignInName});
            }
            // This is the visibility onClick checks to decide whether the start button submits the
            // saved number.
            this.welcomeNameText.setVisibility(View.VISIBLE);
            this.changeAccountButton.setVisibility(View.VISIBLE);
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            Spannable buttonText = new SpannableString(welcomeText2);
            buttonText.setSpan(new UnderlineSpan(), 0, buttonText.length(), 0);
            buttonText.setSpan(bold, 0, buttonText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.changeAccountText.setText(buttonText);
        }
        Log.log(LOG_TAG, " initContent oldName=", this.lastSignInName, ", oldPhone=", this.phoneNumber);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_button) {
            notifyLoadingStarted();
            // Visibility 0 is View.VISIBLE. initContent sets it in welcome-back mode, so a
            // returning user's saved number is submitted here.
            if (this.welcomeNameText.getVisibility() == 0) {
                submitPhoneNumber(this.phoneNumber);
                notifyLoadingStarted();
            }
        } else if (id == R.id.change_account_txt) {
            // Change account only reports loading; no saved number is submitted.
            notifyLoadingStarted();
        } else if (id == R.id.prov_terms_and_conditions_text) {
            openTermsPage(getString(R.string.terms_and_conditions_url));
        }
    }

    /**
     * Saves the number through ChatSettingsHelper.setOtpPhoneNumber, then calls
     * notifyPhoneNumberSubmitted. The result is always true.
     */
    private boolean submitPhoneNumber(String phoneNumber) {
        Log.log(LOG_TAG, " iStep1 submitPhoneNumber: phoneNumber=", phoneNumber);
        ChatSettingsHelper.setOtpPhoneNumber(getActivity(), phoneNumber);
        notifyPhoneNumberSubmitted(phoneNumber);
        return true;
    }

    private void openTermsPage(String Url) {
        // Shows the terms page in a WebViewDialogFragment on this fragment's fragment manager,
        // with an empty tag.
        WebViewDialogFragment.newInstance(Url).show(getFragmentManager(), "");
    }
}
