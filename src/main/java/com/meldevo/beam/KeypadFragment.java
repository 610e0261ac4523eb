/*
 * Drives a dial pad screen: twelve key views and an erase button edit a phone number field, the
 * text is filtered and checked on each change, and the call button or the options button then acts
 * on it. Each text change runs afterTextChanged, which strips characters that are not phone
 * symbols, recomputes the messaging, contact and video flags through validateInput, shows or fades
 * the options button, and restarts a 500 ms lookup task. placeCall turns the field text or a given
 * URI into a video call or a voice call, and handles offline, blocked and busy cases. Picker
 * results come back through onActivityResult and onItemSelected, and listener registration is tied
 * to onStart and onStop.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.oblafen.service.CapabilityFilter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.history.CallLogLoader;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.android.ActivityHost;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oblafen.ConnectionStateListener;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;
import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.AlreadyOnCallException;

/**
 * Keypad Fragment
 */
public class KeypadFragment extends Fragment
        implements TextWatcher, View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, ActivityHost, BuddyListListener, ConnectionStateListener {

    public static String TAG = KeypadFragment.class.getSimpleName();
    /**
     * Bundle key shared by newInstanceWithNumber and onCreateView for a number to prefill.
     */
    private static String phoneNumberArgKey = "EXTRA_PHONE_NUMBER";

    /**
     * Static, so one handler is shared by every instance; afterTextChanged uses it to debounce
     * delayedLookup.
     */
    private final static Handler lookupHandler = new Handler();

    EditText numberInput;

    /**
     * Set by validateInput from the contacts provider; when false, the options picker offers
     * adding the number as a new contact.
     */
    boolean isKnownContact;

    TextView lookupContactText;
    View lookupCounterArea;
    TextView lookupCounter;
    View dimLayout;
    TableLayout keysTable;

    private ToneGenerator toneGenerator;
    private SoundPool soundPool;
    private int soundStreamId;
    private Uri selectedUri;
    /**
     * Set after a call is started from the call button, so onResume clears the field when the user
     * comes back.
     */
    private boolean callButtonClicked;
    PhoneLookupHelper keypadHelper;
    /**
     * True between a long press on key 0, which inserts '+', and the click that follows it, so
     * that click adds no '0'.
     */
    private boolean plusPending;
    private View closeButton;
    private View contactsButton;
    private ImageView addContactButton;

    /**
     * Recomputed by updateVideoCallCaps and onServiceCapsUpdated; one of the three flags that
     * decide whether the options button shows.
     */
    private boolean videoCallEnabled = false;
    String formattedNumber = "";

    boolean sendMessageEnabled = false;

    /**
     * Cursor position captured before each edit; afterTextChanged uses it to place the cursor
     * after rewriting the text.
     */
    private int selectionBefore = 0;

    /**
     * Set just before afterTextChanged rewrites the field, so the nested beforeTextChanged keeps
     * selectionBefore instead of overwriting it.
     */
    private boolean suppressTextChange = false;

    /**
     * Indexes 0 to 9 hold the digit keys, 10 the '#' key and 11 the '*' key, as filled in
     * onCreateView.
     */
    private final View[] keypadKeys = new View[12];

    public static KeypadFragment newInstance() {
        return new KeypadFragment();
    }

    /**
     * The number is stored in the arguments and written into the field by onCreateView.
     */
    public static KeypadFragment newInstanceWithNumber(String number) {
        KeypadFragment f = new KeypadFragment();
        Bundle b = new Bundle();
        b.putString(phoneNumberArgKey, number);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug(TAG, "onCreateView: ");

        View root = inflater.inflate(R.layout.keypad_layout, container, false);

        closeButton = root.findViewById(R.id.close_btn);
        contactsButton = root.findViewById(R.id.contacts_btn);
        closeButton.setOnClickListener(this);
        contactsButton.setOnClickListener(this);

        lookupContactText = (TextView) root.findViewById(R.id.lookup_contact);
        lookupCounterArea = root.findViewById(R.id.keypad_lookup_counter_area);
        lookupCounter = (TextView) lookupCounterArea.findViewById(R.id.keypad_lookup_counter);

        dimLayout = root.findViewById(R.id.dim_layout_keypad);

        keysTable = (TableLayout) root.findViewById(R.id.keypad_keys_table);

        keypadKeys[0] = root.findViewById(R.id.keypad_key0);
        keypadKeys[1] = root.findViewById(R.id.keypad_key1);
        keypadKeys[2] = root.findViewById(R.id.keypad_key2);
        keypadKeys[3] = root.findViewById(R.id.keypad_key3);
        keypadKeys[4] = root.findViewById(R.id.keypad_key4);
        keypadKeys[5] = root.findViewById(R.id.keypad_key5);
        keypadKeys[6] = root.findViewById(R.id.keypad_key6);
        keypadKeys[7] = root.findViewById(R.id.keypad_key7);
        keypadKeys[8] = root.findViewById(R.id.keypad_key8);
        keypadKeys[9] = root.findViewById(R.id.keypad_key9);
        keypadKeys[10] = root.findViewById(R.id.keypad_key_p);
        keypadKeys[11] = root.findViewById(R.id.keypad_key_star);

        // Every key gets both listeners: onTouch plays the key sound on press and onClick inserts
        // the character.
        for (View view : keypadKeys) {
            view.setOnClickListener(this);
            view.setOnTouchListener(this);
        }

        // Only keys 0 and 1 have long presses: key 0 inserts '+' and key 1 calls voicemail.
        keypadKeys[0].setOnLongClickListener(this);
        keypadKeys[1].setOnLongClickListener(this);

        addContactButton = (ImageView) root.findViewById(R.id.add_contact_btn);
        addContactButton.setOnClickListener(this);
        // Hidden until afterTextChanged finds an input that validateInput accepts.
        addContactButton.setVisibility(View.INVISIBLE);

        View callButton = root.findViewById(R.id.keypad_call_button);
        callButton.setOnClickListener(this);

        numberInput = (EditText) root.findViewById(R.id.keypad_top_text);
        numberInput.setText("");

        if (getArguments() != null && getArguments().containsKey(phoneNumberArgKey)) {
            // Appended before the text watchers are attached, so the prefilled number is not
            // filtered by afterTextChanged.
            numberInput.append(UiCommons.getLtrMark() + getArguments().getString(phoneNumberArgKey));
        }

        numberInput.setMovementMethod(new ScrollingMovementMethod());
        numberInput.setTextIsSelectable(true);
        // Added before the formatting watcher, so for each edit this fragment's callbacks run
        // first.
        numberInput.addTextChangedListener(this);
        // Puts the cursor after any prefilled number so key presses continue it.
        numberInput.setSelection(numberInput.getText().length());
        numberInput.setCursorVisible(true);
        numberInput.setOnClickListener(this);
        numberInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // The on-screen keys are the only input, so the system keyboard is kept from opening on
        // focus.
        disableSoftInput(numberInput);

        View eraseButton = root.findViewById(R.id.keypad_erase_button);
        eraseButton.setOnClickListener(this);
        // A click deletes one character through a DEL key event; a long press clears the whole
        // field.
        eraseButton.setOnLongClickListener(this);

        keypadHelper = new PhoneLookupHelper(this);

        updateKeyOneIcon();

        return root;
    }


    /**
     * On Lollipop and later the public setter is called; on older releases the same method is
     * looked up by reflection, and any failure is ignored, leaving the default keyboard behaviour.
     */
    private void disableSoftInput(EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        }
        else
        {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so connection and buddy list callbacks arrive
        // only while the fragment is started.
        OblafenController.getInstance().getListener().addListener((ConnectionStateListener) this);
        OblafenController.getInstance().getListener().addListener((BuddyListListener) this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any open lookup drop-down before the listeners are removed.
        keypadHelper.hideDropDown();
        OblafenController.getInstance().getListener().removeListener((ConnectionStateListener) this);
        OblafenController.getInstance().getListener().removeListener((BuddyListListener) this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the sound pool once and nulls it, so stopTone skips it afterwards.
        if (soundPool != null) {
            try {
                soundPool.release();
                soundPool = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.debug(TAG, " onResume: isEmergencyCallingFlagSet=", ActivityTracker.isEmergencyCallingFlagSet(), ", showEmergencyDialogAfterCall=",
                BeamApp.getInstance().showEmergencyDialogAfterCall);

        // The emergency flag is cleared as soon as it is read, so the dialog shows at most once
        // per emergency call.
        if (ActivityTracker.isEmergencyCallingFlagSet()) {
            Log.debug(TAG, " onResume: last call was emergency, show warning");
            ActivityTracker.setEmergencyCallingFlag(false);
            if (BeamApp.getInstance().showEmergencyDialogAfterCall) {
                OutTheBoxActivity.showEmergenciesSpecialties(getActivity());
            }
        }

        Log.debug(TAG, " onResume: callButtonClicked=", callButtonClicked);
        // Clears the number only after a call placed from the call button, not after other
        // navigation away.
        if (callButtonClicked) {
            callButtonClicked = false;
            resetInput();
        }
    }

    /**
     * Empties the field, which also fires the text watchers, then fades the options button and
     * hides the lookup results.
     */
    private void resetInput() {
        numberInput.setText("");
        setAddContactVisible(View.INVISIBLE);
        hideLookupViews();
    }

    /**
     * Showing sets VISIBLE and fades alpha to 1 over 150 ms; any other value only fades alpha to 0
     * over 150 ms without changing visibility.
     */
    private void setAddContactVisible(int visible) {
        if (visible == View.VISIBLE) {
            this.addContactButton.setVisibility(View.VISIBLE);
            this.addContactButton.clearAnimation();
            this.addContactButton.animate().alpha(1.0f).setDuration(150);
        } else {
            this.addContactButton.animate().alpha(0.0f).setDuration(150);
        }
    }

    /**
     * Hides both lookup result views; exceptions are printed and ignored.
     */
    private void hideLookupViews() {
        try {
            lookupCounterArea.setVisibility(View.INVISIBLE);
            lookupContactText.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only turns the voicemail icon on key 1 on, never off; it runs on creation and again from
     * onServiceReady.
     */
    private void updateKeyOneIcon() {
        try {
            if (ActivityTracker.hasVoicemail()) {
                final View keyOne = keypadKeys[1].findViewById(R.id.keypad_key_1_icon);
                keyOne.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onServiceReady() {
        Log.debug(TAG, ": onServiceReady");
        updateKeyOneIcon();
    }

    /**
     * Dispatches on view ID; key views insert their character at the cursor through appendDigit.
     * Whatever was clicked, updateVideoCallCaps runs at the end to refresh videoCallEnabled for
     * the current text.
     */
    @Override
    public void onClick(View v) {
        final int i = v.getId();

        if (i == R.id.close_btn) {
            // Close only pops this fragment off the back stack.
            getActivity().getSupportFragmentManager().popBackStack();

        } else if (i == R.id.contacts_btn) {
            getActivity().getSupportFragmentManager().popBackStack();
            if (getActivity() instanceof HomeActivityPager) {
                ((HomeActivityPager) getActivity()).showTabPage(PagerTab.PagerTabType.TAB_CONTACTS);
            }

        } else if (i == R.id.keypad_erase_button) {
            // A DEL key event deletes like a keyboard backspace, removing the character before the
            // cursor or the selection, and fires the text watchers.
            numberInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

        } else if (i == R.id.keypad_key0) {
            if (plusPending) {
                // 0 was alredy filled with '+' by long press
                plusPending = false;
            } else {
                appendDigit('0');
            }
        } else if (i == R.id.keypad_key1) {
            appendDigit('1');
        } else if (i == R.id.keypad_key2) {
            appendDigit('2');
        } else if (i == R.id.keypad_key3) {
            appendDigit('3');
        } else if (i == R.id.keypad_key4) {
            appendDigit('4');
        } else if (i == R.id.keypad_key5) {
            appendDigit('5');
        } else if (i == R.id.keypad_key6) {
            appendDigit('6');
        } else if (i == R.id.keypad_key7) {
            appendDigit('7');
        } else if (i == R.id.keypad_key8) {
            appendDigit('8');
        } else if (i == R.id.keypad_key9) {
            appendDigit('9');
        } else if (i == R.id.keypad_key_p) {
            // The view at index 10, keypad_key_p, types '#'.
            appendDigit('#');
        } else if (i == R.id.keypad_key_star) {
            appendDigit('*');

        } else if (i == R.id.keypad_call_button) {
            placeCallFromKeypad();

        } else if (i == R.id.add_contact_btn) {

            // The options picker opens only when the text is dialable, at least one option is
            // available, and a URI could be built from the number.
            if (validateInput() && selectedUri != null) {
                KeypadOptionPickerFragment optionPicker = KeypadOptionPickerFragment.newInstance(this,
                        R.id.keypad_more_option_request_code, !isKnownContact, videoCallEnabled, sendMessageEnabled, selectedUri.getDisplayName());
                ((OblafenFragmentActivity) getActivity()).showFragment(optionPicker, 0, 0);

            }
        }

        updateVideoCallCaps();

    }

    /**
     * Returns false for text that isDialableText rejects; otherwise it refreshes isKnownContact,
     * selectedUri, sendMessageEnabled and videoCallEnabled, and returns true if any option exists:
     * sending a message, adding a new contact, or a video call. A number already in contacts with
     * neither chat nor video capability yields false.
     */
    private boolean validateInput() {
        if (!isDialableText()) {
            return false;
        }
        isKnownContact = ContactHelper.hasContactWithNumber(getActivity().getContentResolver(), numberInput.getText().toString());
        // Cleared first, so a number that fails formatting leaves no URI from earlier text.
        selectedUri = null;
        try {
            formattedNumber = ContactHelper.formatNumber(numberInput.getText().toString());
            selectedUri = new Uri(formattedNumber);

            if (!ActivityTracker.getBoolean(getActivity(), R.bool.disable_keypad_send_message_from_input_number)) {
                // The same capability value is used to filter chat-capable URIs in placeCall.
                sendMessageEnabled = (selectedUri.hasServiceCap(Buddy.HAS_RCSE));
            } else {
                sendMessageEnabled = false;
            }

            updateVideoCallCaps();


        } catch (InvalidNumberException e) {
            e.printStackTrace();
        }
        return sendMessageEnabled || !isKnownContact || videoCallEnabled;
    }

    /**
     * Resets videoCallEnabled to false and sets it again only for numbers PhoneFormatter accepts.
     * When the URI is not yet video-capable it asks for fresh service caps, and
     * onServiceCapsUpdated recomputes the flag when an update arrives.
     */
    private void updateVideoCallCaps() {
        videoCallEnabled = false;
        if (PhoneFormatter.isValidNumber(getActivity(), numberInput.getText().toString())) {
            try {
                String formattedNumber = ContactHelper.formatNumber(numberInput.getText().toString());
                selectedUri = new Uri(formattedNumber);
                Log.debug(TAG, " checkCapsForVideoCall : selectedUri:", formattedNumber, ", isPhoneUri:", selectedUri.isPhoneUri());
                videoCallEnabled = UiCommons.isVideoCallEnabledForUri(selectedUri);
                if (!videoCallEnabled) {
                    ContactHelper.refreshServiceCaps(selectedUri);

                }

                Log.debug(TAG, " checkCapsForVideoCall : UICommons.isVideoCallEnabled:", videoCallEnabled);
            } catch (InvalidNumberException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens the system contact editor with the raw field text as the phone number. Empty input
     * does nothing, and any exception is printed, for example when no app handles the insert
     * intent.
     */
    private void addToContacts() {
        try {
            String inputNumber = numberInput.getText().toString();
            if (inputNumber.isEmpty()) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, inputNumber);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returning true consumes the press so no click follows. The other cases return false, so
     * Android also delivers the click when the finger lifts, which is why key 0 sets plusPending.
     */
    @Override
    public boolean onLongClick(View v) {
        String uri;
        int i = v.getId();
        if (i == R.id.keypad_erase_button) {
            resetInput();
            return true;

        } else if (i == R.id.keypad_key0) {
            // '+' is inserted now, and plusPending tells the following click to skip its '0'.
            this.appendDigit('+');
            plusPending = true;

        } else if (i == R.id.keypad_key1) {
            uri = OblafenController.getInstance().getVoicemailUri();
            Log.debug(TAG, " onLongClick : OblafenController.getInstance().getVoicemailUri() = ", uri);
            if (uri != null) {
                // The special value myself_uri means voicemail is reached by calling the user's
                // own URI.
                if (uri.equalsIgnoreCase("myself_uri")) {
                    placeCall(false, OblafenController.getInstance().getLocalUserUri());
                    return false;

                } else {
                    placeCall(false, uri);
                }
            }
        }

        return false;
    }

    /**
     * Receives an option constant from KeypadOptionPickerFragment, directly or through
     * onActivityResult, and runs the matching action on the current field text; unknown values do
     * nothing.
     */
    public void onItemSelected(int result) {
        Log.debug(TAG, " onItemSelected: option=", result);
        if (result == KeypadOptionPickerFragment.OPTION_ADD_CONTACT) {
            Log.debug(TAG, " onItemSelected: ACTION ADD CONTACT");
            addToContacts();

        } else if (result == KeypadOptionPickerFragment.OPTION_ADD_TO_EXISTING_CONTACT) {
            Log.debug(TAG, " onItemSelected: ACTION ADD TO EXISTING CONTACT");
            try {
                if (!numberInput.getText().toString().isEmpty()) {
                    // Kept in selectedUri so onActivityResult can attach this number to the
                    // contact chosen in the picker.
                    String formattedNumber = ContactHelper.formatNumber(numberInput.getText().toString());
                    selectedUri = new Uri(formattedNumber);

                    ContactPickerBuilder contactPickerBuilder = new ContactPickerBuilder();
                    contactPickerBuilder.typePicker = 8;
                    // Request code 424 is matched in onActivityResult to handle the picked
                    // contact.
                    contactPickerBuilder.requestCode = 424;
                    contactPickerBuilder.selectMode = 1;
                    contactPickerBuilder.filter = 11;
                    if (getActivity() instanceof HomeActivityPager) {
                        // Pops the back stack only when the pager reports a current fragment,
                        // before the picker is shown.
                        if (((HomeActivityPager) getActivity()).getCurrentFragment() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        ((HomeActivityPager) getActivity()).showContactPicker(this, contactPickerBuilder);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (result == KeypadOptionPickerFragment.OPTION_SEND_MESSAGE) {
            // When chat is disabled in config, a not-available dialog is shown instead of opening
            // a chat.
            if (!BeamApp.getOblafenConfig().chatEnabled) {
                Log.debug(TAG, " onItemSelected: ACTION SEND MESSAGE: chat is disabled by config");
                BeamDialog.showFeatureNotAvailableDialog(getContext());
                return;
            }
            Log.debug(TAG, " onItemSelected: ACTION SEND MESSAGE");
            sendMessage();

        } else if (result == KeypadOptionPickerFragment.OPTION_PLACE_VIDEO_CALL) {
            Log.debug(TAG, " onItemSelected: ACTION VIDEO CALL");
            startVideoCall();
        }


    }

    /**
     * Code 424 returns the contact picker result started in onItemSelected. Codes 425 and 426 open
     * the new or changed contact, or show an info dialog when no data comes back. The options
     * picker's request code forwards its resultCode as the chosen option.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 424 && resultCode == Activity.RESULT_OK) {
            List<?> contactPickerResults = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
            // Only the first picked entry is used, and only when a number URI was stored
            // beforehand.
            if (selectedUri != null && contactPickerResults.get(0) != null) {
                UiCommons.editContact(getActivity(), (Uri) contactPickerResults.get(0), selectedUri);
            }
        } else if (requestCode == 425 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                ActivityTracker.showInfoDialog(ActivityTracker.getCurrentActivity(), getActivity().getString(R.string.dialog_info), getActivity().getString(R.string.chat_new_contact_created), true);
            } else {
                String path = ContactHelper.getUidForAndroidUri(getActivity().getContentResolver(), data.getData());
                if (path != null) {
                    HomeActivityPager.startWithContact(getActivity(), path);
                }
            }

        } else if (requestCode == 426 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                ActivityTracker.showInfoDialog(ActivityTracker.getCurrentActivity(), getActivity().getString(R.string.dialog_info), getActivity().getString(R.string.chat_contact_modified), true);
            } else {
                String contactPath = ContactHelper.getUidForAndroidUri(getActivity().getContentResolver(), data.getData());
                if (contactPath != null) {
                    ContactCardActivity.start(getActivity(), contactPath);
                }
            }
        } else if (requestCode == R.id.keypad_more_option_request_code) {
            // Here resultCode carries the option ID, not RESULT_OK or RESULT_CANCELED.
            onItemSelected(resultCode);

        }
    }

    /**
     * Formats the field into a URI and opens a chat screen for it. Empty input does nothing, and
     * failures such as InvalidNumberException are printed.
     */
    private void sendMessage() {
        try {
            if (!numberInput.getText().toString().isEmpty()) {
                String formattedNumber = ContactHelper.formatNumber(numberInput.getText().toString());
                Uri uri = new Uri(formattedNumber);
                UiCommons.openChatScreen(getActivity(), uri, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the formatted URI to UiCommons.placeCallFromActivity. Empty text returns early, and
     * exceptions are printed.
     */
    private void startVideoCall() {
        try {
            if (numberInput.getText().toString().isEmpty()) {
                return;
            }

            String formattedNumber = ContactHelper.formatNumber(numberInput.getText().toString());
            Uri uri = new Uri(formattedNumber);
            UiCommons.placeCallFromActivity(getActivity(), uri);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops both tone sources if present; errors are printed rather than thrown, so the touch
     * handler does not throw.
     */
    private void stopTone() {
        try {
            if (toneGenerator != null) {
                toneGenerator.stopTone();
            }
            if (soundPool != null) {
                soundPool.stop(this.soundStreamId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On press, every key plays the same resource sound through SoundEffectController, then
     * stopTone runs; a cancelled gesture only runs stopTone. Returning false leaves the event to
     * the click and long-click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        Log.debug(TAG, " onTouch: action = ", action);
        if (action == MotionEvent.ACTION_DOWN) {
            int i = v.getId();
            if (i == R.id.keypad_key0) {
                SoundEffectController.getInstance().playResourceSoundVoice(14);

            } else if (i == R.id.keypad_key1) {
                SoundEffectController.getInstance().playResourceSoundVoice(14);

            } else if (i == R.id.keypad_key2) {
                SoundEffectController.getInstance().playResourceSoundVoice(14);

            } else if (i == R.id.keypad_key3) {
                SoundEffectController.getInstance().playResourceSoundVoice(14);

            } else if (i == R.id.keypad_key4) {
                SoundEffectController.getInstance().playResourceSoundVoice(14);

            } else if (i == R.id.keypad_key5) {
                SoundEffectController.getInstance().playResourceSoundVoice(14);

            } else if (i == R.id.keypad_key6) {
                SoundEffectController.getInstance().playResourceSoundVoice(14);

            } else if (i == R.id.keypad_key7) {
                SoundEffectController.getInstance().playResourceSoundVoice(14);

            } else if (i == R.id.keypad_key8) {
                SoundEffectController.getInstance().playResourceSoundVoice(14);

            } else if (i == R.id.keypad_key9) {
                SoundEffectController.getInstance().playResourceSoundVoice(14);

            } else if (i == R.id.keypad_key_p) {
                SoundEffectController.getInstance().playResourceSoundVoice(14);

            } else if (i == R.id.keypad_key_star) {
                SoundEffectController.getInstance().playResourceSoundVoice(14);

            }
            this.stopTone();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            this.stopTone();
        }
        return false;
    }

    /**
     * With a blank field the call button fills in the last unread call's number instead of
     * dialing; with text present it dials through placeCall.
     */
    final void placeCallFromKeypad() {
        if (numberInput.getText().toString().trim().length() == 0) {
            // empty input: fill in the number of the call log entry
            HistoryEntry lastUnreadCall = CallLogLoader.getLastUnreadCallEntry(getActivity().getContentResolver());
            if (lastUnreadCall != null) {
                String num = PhoneFormatter.getUsernameFromUri(lastUnreadCall.remoteUri, getString(R.string.contact_unknown));
                //keep '+' and 0-9 only
                num = num.replaceAll("[^+0-9]", "");
                // Each character goes through appendChar at the cursor, so the text watchers run
                // once per digit.
                for (int i = 0; i < num.length(); i++) {
                    appendChar(num.charAt(i), false);
                }
            }
            return;
        }

        // A null URI tells placeCall to build the address from the field text.
        placeCall(false, null);
        //mark that call button is clicked
        callButtonClicked = true;


    }

    /**
     * Inserts the specified character at the cursor position.
     *
     * @param digit The character of the key clicked.
     */
    private void appendDigit(char digit) {
        appendChar(digit, false);
    }

    /**
     * Inserts at the selection start, or at the end when there is no selection (-1). With append
     * true the insert is posted to the view's queue as an InsertCharTask; with false it happens at
     * once. With text 123 and the cursor after the 1, inserting 9 gives 1923.
     */
    private void appendChar(char digit, boolean append) {
        int insertionPoint;
        if (numberInput.getSelectionStart() >= 0) {
            insertionPoint = numberInput.getSelectionStart();
        } else {
            insertionPoint = numberInput.length();
        }
        if (append) {
            numberInput.post(new InsertCharTask(this, insertionPoint, digit));
        } else {
            Editable editable = numberInput.getText();
            editable.insert(insertionPoint, digit + "");
        }
    }

    /**
     * Dials uri, or the field text when uri is null. The text is stripped to digits, '+', '#' and
     * '*'. With circuit-switched calls enabled and Client.UseCustomPhoneFormatWithDialer set to 1,
     * it becomes tel: plus that string; otherwise ContactHelper formats it. Typed '(555) 123'
     * becomes 555123, or tel:555123 in the custom case.
     */
    public void placeCall(boolean videocall, String uri) {
        final RcsMessagingService service = OblafenController.getInstance().getRcsMessaging();
        Log.debug(TAG, " placeCall remoteUri:" + uri);
        // Declared outside the try, so the offline handler can fall back to a circuit-switched
        // call once the URI was built.
        Uri localCloudUri = null;
        try {
            if (uri == null) {
                String num = numberInput.getText().toString();
                num = num.replaceAll("[^\\d\\+\\#\\*]+", "");
                if (TextUtils.isEmpty(num)) {
                    return;
                }
                String customUri = null;
                if (BeamApp.getOblafenConfig().csCallEnabled
                        && "1".equals(OblafenController.getInstance().getConfig("Client.UseCustomPhoneFormatWithDialer"))) {
                    customUri = "tel:" + num;
                }
                if (customUri == null) {
                    uri = ContactHelper.formatNumber(num);
                } else {
                    uri = customUri;
                }
            }

            Log.debug(TAG, " placeCall: dialUri=", uri);

            if (uri == null || uri.length() == 0) {
                return;
            }

            localCloudUri = new Uri(uri);

            // These checks run before either call path; their failures reach the exception
            // handlers below.
            VoiceCallHandler.getInstance().ensureCanMakeCall(uri);
            OblafenController.requireOnline();

            Contact contact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), localCloudUri);
            boolean isBlocked;
            // With csCallAlwaysEnabled the blocked-number check is skipped entirely.
            if (BeamApp.getOblafenConfig().csCallAlwaysEnabled) {
                Log.debug(TAG, " placeCall isCsCallAlwaysEnabled is true. Jumping contact block check for making call");
            } else {
                isBlocked = service.isBlockedUri(uri);
                Log.debug(TAG, " placeCall contact isBlocked=", isBlocked);
                if (isBlocked) {
                    BeamDialog.showUnblockBeforeActionDialog(getActivity(), contact.displayName, localCloudUri, null);
                    return;
                }
            }

            if (videocall) {
                if (UiCommons.isVideoCallEnabled()) {

                    // The local video call capability is checked before a video call is allowed.
                    boolean buddyCallCap = OblafenController.getInstance().hasServiceCap(Buddy.HAS_VOLTE_VIDEO | Buddy.HAS_VF_VIDEO);

                    if (buddyCallCap) {
                        // Closes the keypad before the video call screen starts.
                        getActivity().getSupportFragmentManager().popBackStack();
                        UiCommons.startVideoCall(ActivityTracker.getCurrentActivity(), uri, 1);
                    } else {
                        String vCapMsg;
                        // A TotalComms.enableVCoIP value of 2 selects the Wi-Fi wording of the
                        // error; any other value selects the general one.
                        if ("2".equals(OblafenController.getInstance().getConfig("TotalComms.enableVCoIP"))) {
                            vCapMsg = getActivity().getString(R.string.keypad_video_call_error_msg_wifi);
                        } else {
                            vCapMsg = getActivity().getString(R.string.keypad_video_call_error_msg_gen);
                        }

                        ActivityTracker.showMessage(getActivity().getString(R.string.dialog_info), vCapMsg);
                    }

                } else {
                    BeamDialog.showFeatureNotAvailableDialog(ActivityTracker.getCurrentActivity());
                }

            } else {
                Uri remoteUri = new Uri(uri);
                // Capabilities are loaded for the remote URI just before filtering on them.
                OblafenController.getInstance().getBuddyList().loadServiceCaps(remoteUri);

                List<Uri> uris = new ArrayList<Uri>();
                uris.add(remoteUri);
                // If the filter keeps the URI the call goes through placeVoiceCall, otherwise
                // through placeCsCall.
                List<Uri> chatCaps = CapabilityFilter.filterByCapability(uris, 2048);
                if (chatCaps != null && chatCaps.size() > 0) {
                    UiCommons.placeVoiceCall(getActivity(), remoteUri);
                } else {
                    UiCommons.placeCsCall(getActivity(), remoteUri);
                }
            }

        } catch (InvalidNumberException e) {
            e.printStackTrace();
            // Invalid numbers get a dialog rather than failing silently.
            UiCommons.showInvalidNumberDialog(ActivityTracker.getCurrentActivity(), false);

        } catch (AlreadyOnCallException e) {
            e.printStackTrace();
            ActivityTracker.notifyCallDismissed();

        } catch (ServiceOfflineException e) {
            // When offline with circuit-switched calls enabled, it falls back to one only if the
            // offline fallback is also enabled and a URI was built; with them disabled it shows
            // the offline dialog.
            if (BeamApp.getOblafenConfig().csCallEnabled) {
                if (localCloudUri != null && BeamApp.getOblafenConfig().csCallOnOfflineEnabled) {
                    UiCommons.placeCsCall(getActivity(), localCloudUri);
                }
            } else {
                BeamDialog.showServiceOfflineDialog(getActivity());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the cursor before each edit, except the edit afterTextChanged causes with setText,
     * where it only clears suppressTextChange.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!suppressTextChange) {
            this.selectionBefore = this.numberInput.getSelectionStart();
        } else {
            suppressTextChange = false;
        }
    }


    /**
     * Letters are mapped to keypad digits, and characters other than digits, '-', '+', '(', ')',
     * '#', '*' and space are removed. If that changed the text it is written back, which calls
     * these watchers again with text that now passes unchanged.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Log.debug(TAG, " afterTextChanged");

        String input = numberInput.getText().toString();

        // Convert to numeric if letters available. Check if the string contains letters.
        if (input.matches(".*[a-zA-Z]+.*")) {
            input = PhoneNumberUtils.convertKeypadLettersToDigits(input);
        }

        // verify that string contains valid phone symbols only
        Pattern validNumberPattern = Pattern.compile("[^\\d\\-\\+\\(\\)\\#\\* ]+");
        if (validNumberPattern.matcher(input).find()) {
            input = input.replaceAll("[^\\d\\-\\+\\(\\)\\#\\* ]+", "");
        }

        if (!input.equals(numberInput.getText().toString())) {
            // reformat phone number
            String fullString = numberInput.getText().toString();

            this.suppressTextChange = true;
            numberInput.setText(input);

            // The cursor moves by the length difference and is clamped to the end. With '123' and
            // the cursor at 3, pasting '!' gives '123!', filtered to '123'; diff is 1 and
            // newSelection is 4, clamped to 3.
            int diff = fullString.length() - input.length();
            int newSelection = this.selectionBefore + diff;

            if (newSelection > input.length()) {
                this.numberInput.setSelection(input.length());
            } else {
                this.numberInput.setSelection(newSelection);
            }
        }

        // toggle button visibility
        if (!TextUtils.isEmpty(input) && validateInput()) {
            // Shown only when the filtered text is non-empty and validateInput finds an option;
            // validateInput reads the field, not the local input.
            setAddContactVisible(View.VISIBLE);

        } else {
            setAddContactVisible(View.INVISIBLE);

        }

        // run the delayed lookup task again
        lookupHandler.removeCallbacks(delayedLookup);
        // Removing the pending task first means a burst of edits runs the lookup once, 500 ms
        // after the last edit.
        lookupHandler.postDelayed(delayedLookup, 500); //time in milliseconds
    }

    /**
     * Rejects empty text, a lone '#', '+', '-' or '*', and text whose first two characters both
     * come from that set. Each check tests one character, so '+1' passes while '*#' and '+' fail.
     */
    private boolean isDialableText() {
        String input = numberInput.getText().toString();
        Pattern validIndicators = Pattern.compile("(^\\#|\\+|\\-|\\*)");
        boolean match = input.matches("(^\\#|\\+|\\-|\\*)");
        if (TextUtils.isEmpty(input)) {
            return false;
        } else if (input.length() == 1) {
            Matcher m = validIndicators.matcher(String.valueOf(input.charAt(0)));
            if (m.find()) {
                return false;
            }
        } else {
            Matcher m = validIndicators.matcher(String.valueOf(input.charAt(0)));
            if (m.find()) {
                Matcher m2 = validIndicators.matcher(String.valueOf(input.charAt(1)));
                if (m2.find()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Posted by afterTextChanged through lookupHandler; it is built with this fragment.
     */
    final RunnableTask delayedLookup = new NotifyTextChangedTask(this);

    /**
     * These fixed answers report priority 0 and never foreground, busy or active.
     */
    public int getPriority() {
        return 0;
    }

    /**
     * The connection callbacks that follow need no keypad action and are left empty.
     */
    public void onServiceDisconnected() {
    }

    public void onNotification(int id, String msg) {
    }

    public void onServiceStarted() {
    }

    public void onServiceConnecting() {
    }

    public boolean isForeground() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    @Override
    public void onSNContactList(BuddyList buddylist) {
    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) {
    }

    /**
     * Only logged; the keypad changes nothing when Wi-Fi calling toggles.
     */
    public void onWifiCallingStateChange(boolean iswificallingactive) {
        Log.debug(TAG, " onWifiCallingStateChange: is active=", iswificallingactive);
    }

    @Override
    public void onRequestSNContactListFailed() {
    }

    @Override
    public void onSubmitSNContactList(boolean success) {
    }

    @Override
    public void onConfigurationChanged() {
    }

    public void onServiceStateChanged() {
    }

    /**
     * Any capability update, whatever URI it concerns, recomputes selectedUri and videoCallEnabled
     * for the current field text, provided the text is a valid number.
     */
    @Override
    public void onServiceCapsUpdated(boolean iscollection, Uri uri, int servicecap) {
        if (PhoneFormatter.isValidNumber(getActivity(), numberInput.getText().toString())) {
            try {
                String formattedNumber = ContactHelper.formatNumber(numberInput.getText().toString());
                selectedUri = new Uri(formattedNumber);
                Log.debug(TAG, " onServiceCapsUpdated : selectedUri:", formattedNumber, ", isPhoneUri:", selectedUri.isPhoneUri());
                videoCallEnabled = UiCommons.isVideoCallEnabledForUri(selectedUri);
                Log.debug(TAG, " onServiceCapsUpdated : UICommons.isVideoCallEnabled:", videoCallEnabled);
            } catch (InvalidNumberException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSNCmdFailure(int errorcode, String cmdname) {
    }

    @Override
    public void onSNCmdResponse(int errorcode, String errormsg, String is) {
    }

    public void onStatusChanged(int errorcode) {
    }

    @Override
    public void onError(int errorcode, String s) {
    }

    @Override
    public void onDiscoverUserNetworkFinished(String errormsg, boolean isrcs, boolean isvolte, String b) {
    }

    @Override
    public void onXdmsOperationResult(int operat, boolean success) {
    }

    @Override
    public void onSnsEvent(int snsId, int eventCode, String pdn) {
    }

    @Override
    public void onGotPresenceFromHardstate() {
    }

    @Override
    public void onEndUserConfirmation(EndUserConfirmation endUserConfirmation) {
    }

    public void onErrorDetails(int id, String s, String s1) {
    }

    @Override
    public void onStateChanged(int now) {
    }

    @Override
    public void onMessage(String now) {
    }

    @Override
    public void onEndUserMessage(EndUserMessage endusermessage) {
    }

    public void onServiceStopped() {
    }

    public void onReconnect() {
    }

    /**
     * Buddy list changes leave the keypad unchanged.
     */
    @Override
    public void onBuddiesChanged(Buddy[] buddies) {

    }

    @Override
    public void onBuddyListUpdated() {

    }

}
