/*
 * Phone number step of sign-in. It builds a sorted country list from the code and region arrays in
 * its arguments and keeps the prefix field, country label and selected position in step. On submit
 * it validates the full number before asking the user to confirm it. The lists are filled once in
 * bindViews and are read through package-visible fields by the picker, prefix watcher and menu
 * listener. A country picked in the dialog returns through onActivityResult, and every change of
 * country goes through setCountrySelection. submitPhoneNumber applies an hourly attempt limit,
 * saves the number and country position for the next visit, and notifies listeners.
 */
package com.meldevo.beam.signin;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhoneNumberFragment extends SignInFragment implements TextWatcher, View.OnClickListener {

    static final String TAG = "w";
    /**
     * Used when no country index was passed in; it is compared with the codes exactly as stored,
     * including the plus sign.
     */
    private static String DEFAULT_COUNTRY_CODE = "+971";
    private static String DEFAULT_FALLBACK_CODE = "200";

    /**
     * The codes and region arrays are parallel, with the same index naming the same country.
     * countryIndex is a position in those arrays, or -1 to fall back to the default code;
     * bindViews reads all three back.
     */
    public static PhoneNumberFragment newInstance(String[] countryCodes, String[] countryNames, int countryIndex) {
        Bundle args = new Bundle();
        args.putStringArray(ARG_COUNTRY_CODES, countryCodes);
        args.putStringArray(ARG_COUNTRY_NAMES, countryNames);
        args.putInt(ARG_COUNTRY_INDEX, countryIndex);
        PhoneNumberFragment fragment = new PhoneNumberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static String ARG_COUNTRY_CODES = "COUNTRY_CODE";
    private static String ARG_COUNTRY_NAMES = "COUNTRY_NAME";
    private static String ARG_COUNTRY_INDEX = "COUNTRY_INDEX";

    EditText prefixEdit;
    EditText phoneNumberEdit;
    TextWatcher prefixWatcher;

    View submitButton;

    TextView countryNameLabel;

    private TextView plusLabel;

    int selectedIndex = 0;
    int lastSelectedIndex = -1;


    /**
     * Parallel lists in sorted order. countryEntries holds "code - display name - original index"
     * strings and the other three hold each part, so one position picks the same country in all
     * four; selectedIndex is such a position.
     */
    List<String> countryEntries;
    List<String> countryNames;
    List<String> countryCodes;
    List<String> countryIndexes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_phone_number, container, false);
        Log.log(TAG, " onCreateView");
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        submitButton = view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);

        int lineFocusColor = getActivity().getResources().getColor(R.color.skin_second_color);

        phoneNumberEdit = (EditText)view.findViewById(R.id.phone_number_edit_text);
        phoneNumberEdit.addTextChangedListener(this);
        phoneNumberEdit.setOnClickListener(this);
        // Tints the field's underline; this is skipped when the field has no background drawable.
        if (phoneNumberEdit.getBackground() != null) {
            phoneNumberEdit.getBackground().setColorFilter(lineFocusColor, PorterDuff.Mode.SRC_IN);
        }

        countryNameLabel = (TextView) view.findViewById(R.id.country_name_label);

        plusLabel = (TextView) view.findViewById(R.id.phone_number_plus);

        prefixEdit = (EditText) view.findViewById(R.id.phone_number_prefix);

        Bundle args = getArguments();
        String[] countryCodeArray = args.getStringArray(ARG_COUNTRY_CODES);
        String[] countryNameArray = args.getStringArray(ARG_COUNTRY_NAMES);
        int countryIndex = args.getInt(ARG_COUNTRY_INDEX);

        Log.log(TAG, ": init: countryIndex=", countryIndex);
        Log.log(TAG, ": init: countryCodeArray=", Arrays.toString(countryCodeArray));
        Log.log(TAG, ": init: countryNameArray=", Arrays.toString(countryNameArray));

        countryEntries =new ArrayList<>();
        Map<String,Integer> countryNameToCodeIndex = new HashMap<>();
        Map<Integer,String> countryCodeIndexToName = new HashMap<>();

        if (countryNameArray != null) {
            for (int i = 0; i < countryNameArray.length; i++) {
                String country = countryNameArray[i];
                // Entries of the names array are region codes: a Locale with only a country part
                // gives that country's name in the device language.
                Locale locale = new Locale("", country);
                String countryName = locale.getDisplayCountry();
                // The codes array must be at least as long as the names array.
                String countryCode = countryCodeArray[i];
                // The original array position is kept as a third part so that the sort below does
                // not lose it; for example, code "+971" at index 5 becomes "+971 - Name - 5".
                countryEntries.add(countryCode + " - " + countryName + " - "+i);
                Log.log(TAG, ": init: countryNameCode:  i=", i, " [" + country + "] " + countryCode + " - " + countryName);
            }
        }

        // Sorting whole strings orders the list by code text first, so "+20" sorts before "+3";
        // every position used later refers to this order.
        Collections.sort(countryEntries);

        countryNames = new ArrayList<>();
        countryCodes = new ArrayList<>();
        countryIndexes = new ArrayList<>();
        int i = 0;
        for(String entry:countryEntries) {
            String code = entry.split(" - ")[0];
            String name = entry.split(" - ")[1];
            String index = entry.split(" - ")[2];
            countryCodes.add(code);
            countryNames.add(name);
            countryIndexes.add(index);
            // Maps each code to its sorted position. When two countries share a code, the later
            // one in sort order overwrites the earlier.
            countryNameToCodeIndex.put(code, i);
            countryCodeIndexToName.put(i, name);
            i++;
        }

        CountryMenuItemListener itemListener = new CountryMenuItemListener(this);
        countryNameLabel.setOnClickListener(new ShowCountryPickerClickListener(this));

        PhoneEntry phoneListener = new PhoneEntry(this, itemListener);

        plusLabel.setOnClickListener(phoneListener);

        // The prefix watcher receives the code-to-position map, and this is the only place the map
        // is built.
        setupPrefixField(countryNameToCodeIndex);

        // -1 means no country was given: the first entry whose code equals the default is chosen,
        // and position 0 stays if none matches.
        if (countryIndex == -1) {
            for(i=0;i<countryIndexes.size();i++) {
                Log.log(TAG, ": init: newCountryCode.get(i)=" + countryCodes.get(i), ", COUNTRY_DEFAULT=", DEFAULT_COUNTRY_CODE);
                if (countryCodes.get(i).equals(DEFAULT_COUNTRY_CODE)) {
                    selectedIndex = i;
                    break;
                }
            }
        } else  {
            // Otherwise the search looks for the sorted position whose stored original index
            // equals countryIndex; if none matches, selectedIndex keeps its earlier value, which
            // is 0 on a new fragment.
            for(i = 0;i<countryIndexes.size();i++) {
                try {
                    if (Integer.parseInt(countryIndexes.get(i)) == countryIndex) {
                        selectedIndex = i;
                        break;
                    }
                } catch (NumberFormatException e) {
                    selectedIndex = 0;
                }
            }
        }

        // Without a stored sign-in number, restore the number entered for the last OTP request
        String profileIndexString = PreferencesController.getPreference(getContext(), "LAST_SIGN_IN_PHONE_NUMBER", "", true);
        if (profileIndexString.isEmpty()) {
            String otpPhoneNumber = ChatSettingsHelper.getOtpPhoneNumber(getActivity());
            Log.log(TAG, " previousPhoneNumber=", otpPhoneNumber);
            phoneNumberEdit.setText(otpPhoneNumber);
            if (otpPhoneNumber != null) {
                // The saved index is a sorted position, written by submitPhoneNumber from
                // selectedIndex, and it replaces the choice made above.
                selectedIndex = ChatSettingsHelper.getOtpCountryIndex(getActivity());
            }
        }


        // fromEditText is false, so the prefix field is rewritten to match the chosen country.
        setCountrySelection(selectedIndex, false);

        phoneNumberEdit.setOnEditorActionListener(new PhoneEditorActionListener(this));
        focusAndShowKeyboard(phoneNumberEdit);
    }

    private void setupPrefixField(Map<String, Integer> countryNameToCodeIndex) {
        prefixWatcher = new CountryCodeWatcher(this, countryNameToCodeIndex);
        prefixEdit.setOnFocusChangeListener(new PhoneFocusListener(this));
        prefixEdit.addTextChangedListener(prefixWatcher);
        prefixEdit.setOnEditorActionListener(new PhonePrefixEditorListener(this));
    }



    /**
     * Makes the given sorted position the current country. It sets countryName, which is sent with
     * the submitted number, and the label. Unless the change came from typing in the prefix field,
     * it also replaces the prefix text with the code minus its plus sign, so "+971" becomes "971".
     * Positions at or past the end of either list are ignored.
     */
    public void setCountrySelection(int selectedIndex, boolean fromEditText) {
        if (countryNames == null || countryNames.size() <= selectedIndex || countryCodes == null || countryCodes.size() <= selectedIndex) {
            return;
        }
        this.selectedIndex = selectedIndex;
        countryName = countryNames.get(this.selectedIndex);

        Log.log(TAG, ": setCountrySelection: selectedCountryCode=",selectedIndex);
        String countryFilter = countryCodes.get(this.selectedIndex);
        Log.log(TAG, ": setCountrySelection: newCountryName=", countryNames, ", countryName=", countryName);
        Log.log(TAG, ": setCountrySelection: newCountryCode=", countryCodes, ", code=", countryFilter);

        String textDigitsOnly = countryFilter.replace("+", "");
        // The watcher is detached around the rewrite so that setting the prefix here does not
        // reach the watcher and pick a country again.
        prefixEdit.removeTextChangedListener(prefixWatcher);
        // When the change came from typing in the prefix field, the text the user typed is left as
        // it is.
        if (!fromEditText) {
            if (prefixEdit.getText() != null) {
                prefixEdit.getText().clear();
            }
            prefixEdit.append(textDigitsOnly);
        }
        prefixEdit.addTextChangedListener(prefixWatcher);
        countryNameLabel.setText(countryName);
    }

    public void clearPhoneNumber() {
        phoneNumberEdit.setText("");
    }

    final void showCountryPicker() {

        // The picker receives the sorted entry strings and reports back to this fragment through
        // onActivityResult with request code 1.
        CountryCodePickerFragment fragment = CountryCodePickerFragment.newInstance((ArrayList) countryEntries);
        fragment.setTargetFragment(this, 1);
        fragment.show(getFragmentManager(), "");
    }

    private String getPhoneNumber() {
        return phoneNumberEdit.getText().toString();
    }

    void focusAndShowKeyboard(EditText text) {
        text.requestFocus();
        ActivityTracker.showKeyboard(getActivity(), text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_button) {
            final String phoneNumber = getPhoneNumber();
            // The number shown in the dialogs is prefix plus local number, formatted in
            // international style with a leading plus.
            String number = UiCommons.getRtlMarkIfNeeded() + PhoneFormatter.format(getActivity(),
                    "+" + prefixEdit.getText().toString()+phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            // Validation uses the prefix and local number without a plus. Only a valid number
            // reaches the confirmation dialog, whose listener carries just the local part.
            if (PhoneFormatter.isValidNumber(getActivity(), prefixEdit.getText().toString() + phoneNumber)) {
                SubmitNumberClickListener listener = new SubmitNumberClickListener(this, phoneNumber);
                BeamDialog.showConfirmNumberDialog(getContext(), number, listener);
            } else {
                BeamDialog.showNumberNotValidDialog(getContext(), number);
            }
        }
        else if (id == R.id.phone_number_edit_text || id == R.id.country_name_label) {
            // Only an edit field receives focus and the keyboard.
            if (v instanceof EditText) {
                focusAndShowKeyboard((EditText) v);
            }
        }
    }

    /**
     * When the new number differs from the last signed-in one, this clears the stored number and
     * name, sets the first-sync flag back to true, deletes the saved profile and drops the history
     * database. Nothing happens when the fragment is detached, when either number is null, or when
     * the two numbers are equal.
     */
    final void deleteDatabasesIfDifferentUser(String newNumber) {
        if (!isAdded() || getContext() == null) {
            return;
        }
        String oldNumber = PreferencesController.getPreference(getContext().getApplicationContext(),
                "LAST_SIGN_IN_PHONE_NUMBER", null, true);
        Log.log(TAG, " deleteDatabasesIfDifferentUser oldNumber=", oldNumber, ", newNumber=", newNumber);
        if (oldNumber == null || newNumber == null || oldNumber.equals(newNumber)) {
            return;
        }
        PreferencesController.setPreference(getContext().getApplicationContext(), "LAST_SIGN_IN_PHONE_NUMBER", "", true);
        PreferencesController.setPreference(getContext().getApplicationContext(), "LAST_SIGN_IN_NAME", "", true);
        PreferencesController.setPreference(getContext().getApplicationContext(), "USER_PREF_FIRST_IMAP_SYNC", true, true);
        MyProfile.getInstance(getContext().getApplicationContext()).deleteProfile();
        getContext().getApplicationContext().deleteDatabase("com.meldevo.oblafen.history.db");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String phoneNumber = getPhoneNumber();
        if (TextUtils.isEmpty(phoneNumber)) {
            UiCommons.setEnabledRecursiveLight(getActivity(), submitButton, false);
        } else {
            UiCommons.setEnabledRecursiveLight(getActivity(), submitButton, true);
        }
    }

    /**
     * Returns false and shows a warning once the attempt limit for this number is reached.
     * Otherwise it saves the local number and sorted country position, which bindViews restores,
     * notifies listeners with prefix and number joined without a plus, and returns true.
     */
    final boolean submitPhoneNumber(String number) {
        Log.log(TAG, " iStep1 submitPhoneNumber: phoneNumber=", number);

        if (!isAttemptAllowed(number)) {
            ActivityTracker.showMessageDialog(getActivity(), getString(R.string.beamdialog_warning),
                    getString(R.string.service_signin_max_attempts_reached), false);
            return false;
        }

        ChatSettingsHelper.setOtpPhoneNumber(getActivity(), number);
        ChatSettingsHelper.setOtpCountryIndex(getActivity(), selectedIndex);

        notifyPhoneNumberSubmitted(prefixEdit.getText().toString() + number);
        return true;
    }

    boolean isAttemptAllowed(String number) {
        // Allows 5 attempts per local number within one hour: 1 * 60 * 60 * 1000 = 3,600,000 ms.
        int maxAttempts = 5;
        long timeConstraint = 1 * 60 * 60 * 1000;
        return ChatSettingsHelper.checkOtpAttemptAllowed(getActivity(), number, maxAttempts, timeConstraint);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String selectedCountry = data.getStringExtra("country");
        // Finds the first position whose country name is a prefix of the returned string. If none
        // matches, index ends at the list size, which setCountrySelection ignores.
        Iterator<String> iterator = countryNames.iterator();
        int index = 0;
        while (iterator.hasNext() && !selectedCountry.startsWith(iterator.next())) {
            index++;
        }
        setCountrySelection(index, false);
    }
}
