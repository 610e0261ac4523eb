/*
 * Lets the user pick a ringtone, or an IM notification sound when the "isCustomIM" extra is true,
 * for each contact and for the default, shown as a contact list grouped under letter headers.
 * onCreate first builds the sectioned contact data, then the ringtone choices, then the adapter
 * that shows both. Tapping a contact row or the default area opens a single-choice picker dialog.
 * Its OK button saves the chosen key into RingtoneDatabase for a contact or into PortalSettings
 * for the default. In ringtone mode the "pick audio" row instead opens a file browser, and
 * onActivityResult saves the returned path. selectedPhone and selectedKey carry the pending target
 * and choice from the dialog through to the save.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.PinnedHeaderListView.PinnedHeaderListView;
import com.meldevo.beam.adapter.ContactListAdapter;
import com.meldevo.beam.adapter.RingtoneItem;
import com.meldevo.beam.database.RingtoneDatabase;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.NameComparator;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oblafen.Uri;

/**
 * Acts as the listener for dialog buttons, view clicks and list row clicks, so both onClick
 * overloads and onItemClick share the selection fields below.
 */
public class SettingsCustomRingtoneActivity extends OblafenActivity implements DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private PinnedHeaderListView listView;

    private TextView activationDescView;
    ContactListAdapter adapter;
    private List<ContactEntry> entries;
    private SparseArray<List<ContactEntry>> sectionEntries;
    private HashMap<String, Integer> sectionPositions;
    private ArrayList<String> sectionTitles;
    private ArrayList<String> sectionIndexList;
    boolean isCustomIm;
    private HashMap<String, String> ringtoneNames; // Map<RingtoneKey, RingtoneNames>

    /**
     * Key of the contact whose ringtone is being edited; null means the default-sound row is the
     * target.
     */
    private String selectedPhone;
    /**
     * Storage key of the row last chosen in the open picker; it stays null until a row is picked,
     * so OK saves nothing.
     */
    private String selectedKey;
    private AlertDialog pickerDialog;
    private RingtoneManager ringtoneManager;
    private ArrayList<RingtoneItem> ringtones;
    /**
     * Titles and values are parallel arrays indexed by picker row; each value is the decimal
     * string of a RingtoneManager cursor position or of a negative marker for a special row.
     */
    private String[] ringtoneTitles;
    private String[] ringtoneValues;
    int selectedIndex = -1;
    Ringtone previewRingtone;

    /**
     * The flag is passed as the "isCustomIM" extra, which onCreate reads with a default of false.
     */
    public static void start(Context context, boolean isCustomIm) {
        Intent intent = new Intent(context, SettingsCustomRingtoneActivity.class);
        intent.putExtra("isCustomIM", isCustomIm);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.log("SettingsCustomRingtoneActivity", ": onCreate ");
        setContentView(R.layout.ringtone_custom_list);

        isCustomIm = this.getIntent().getBooleanExtra("isCustomIM", false);

        activationDescView = (TextView) findViewById(R.id.ringtone_activation_desc);
        findViewById(R.id.ringtone_activation_area).setOnClickListener(this);
        findViewById(R.id.ringtone_clear_btn).setOnClickListener(this);
        findViewById(R.id.ringtone_clear_list).setOnClickListener(this);
        findViewById(R.id.ringtone_default_area).setOnClickListener(this);

        // Contacts and ringtones must be loaded before the adapter is built, because the adapter
        // receives entries, section data and ringtoneNames directly.
        loadContacts();

        listView = (PinnedHeaderListView) findViewById(R.id.ringtone_list);

        loadRingtones(this);

        adapter = new ContactListAdapter(this, R.layout.ringtone_custom_row, entries, sectionTitles, sectionEntries, ringtoneNames, isCustomIm);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        findViewById(R.id.ringtone_top_bar_back).setOnClickListener(this);

        // This runs after listView is assigned, because setActivation dims and disables the list.
        setActivation(PreferencesController.getBooleanPreference(this, isCustomIm ? "USER_PREF_CUSTOM_IM" : "USER_PREF_CUSTOM_RINGTONE", false));
        if (isCustomIm) {
            ((TextView) findViewById(R.id.ringtone_default_desc)).setText(getResources().getString(R.string.beam_settings_ringtone_default, getSelectedRingtoneName("RINGTONE_SELECTED_KEY")));
            ((TextView) findViewById(R.id.ringtone_activation_title)).setText(R.string.beam_settings_ringtone_im_title);
            ((TextView) findViewById(R.id.ringtone_default_title)).setText(R.string.beam_settings_ringtone_im_default);
            ((TextView) findViewById(R.id.ringtone_top_bar_title_text)).setText(R.string.settings_customise_joyn_im_sound_notification_title);
        } else {
            ((TextView) findViewById(R.id.ringtone_default_desc)).setText(getResources().getString(R.string.beam_settings_ringtone_default, getSelectedRingtoneName("RINGTONE_DIAL_SELECTED_KEY")));
            ((TextView) findViewById(R.id.ringtone_activation_title)).setText(R.string.beam_settings_ringtone_dial_title);
            ((TextView) findViewById(R.id.ringtone_default_title)).setText(R.string.beam_settings_ringtone_dial_default);
            ((TextView) findViewById(R.id.ringtone_top_bar_title_text)).setText(R.string.settings_customise_joyn_ringtone_sound_notification_title);
        }
    }

    private void loadContacts() {

        OblafenController.getInstance().isOblafenOptionsEnabled();

        entries = ContactHelper.getContactPhoneEntries(getContentResolver());

        // A null result is replaced by an empty list, so the sorting and grouping below never see
        // null.
        if (entries == null) {
            entries = new ArrayList<ContactEntry>(0);
        }

        {
            for (ContactEntry e : entries) {
                // Entries without a URI get one built from the phone number, or from the email
                // when there is no number; a failure is only printed, so that entry keeps a null
                // uri.
                if (e.uri == null) {
                    try {
                        if (!TextUtils.isEmpty(e.phoneNumber)) {
                            e.uri = new Uri(ContactHelper.toUriString(e.phoneNumber));
                        } else {
                            e.uri = new Uri(e.email);
                        }
                        e.uri.getNumber();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (e.uri != null) {
                    e.uri.getNumber();
                }
            }
        }

        // Sorting happens before deduplication because the duplicate check depends on list order.
        Collections.sort(entries, new NameComparator());

        if (entries != null) {
            long dedupStart = System.currentTimeMillis();
            entries = removeDuplicateContacts(entries);
            long dedupEnd = System.currentTimeMillis();
            Log.logToSinks("SettingsCustomRingtoneActivity", ": entryList.size() = ", entries.size(), ", PERF=", (dedupEnd - dedupStart));
        }

        Map<String, List<ContactEntry>> sectionEntry = new LinkedHashMap<>();

        // LinkedHashMap keeps sections in the order their first contact appears in the sorted
        // list, so headers follow the name order.
        for (ContactEntry entry : entries) {
            String firstLetter = getSectionLabel(entry);

            List<ContactEntry> sectionList = sectionEntry.get(firstLetter);
            if (sectionList == null) {
                sectionList = new ArrayList<>();
            }
            sectionList.add(entry);
            sectionEntry.put(firstLetter, sectionList);
        }

        //Moves symbols key to the bottom
        List<ContactEntry> symbolList = sectionEntry.remove("#");
        // Removing and re-inserting "#" moves it to the end of the map's insertion order, so the
        // symbol section is listed last.
        if (symbolList != null) {
            sectionEntry.put("#", symbolList);
        }

        this.sectionEntries = new SparseArray<>();
        this.sectionTitles = new ArrayList<>();
        this.sectionPositions = new HashMap<>();

        int sectionIndex = 0;
        int sectionPos = 0;

        for (String firstLetter : sectionEntry.keySet()) {
            List<ContactEntry> contacts = sectionEntry.get(firstLetter);
            this.sectionEntries.put(sectionIndex, contacts);
            sectionIndex++;

            // Each section's flat position counts one header row plus its contacts. For example, A
            // with 3 contacts and B with 2 give A=0 and B=4.
            sectionPositions.put(firstLetter, sectionPos);
            sectionPos++;
            for (int i = 0; i < contacts.size(); i++) {
                sectionPos++;
            }
            this.sectionTitles.add(firstLetter);
        }

        this.sectionIndexList = new ArrayList<>(sectionEntry.keySet());
    }

    /**
     * Walks the list, keeping for each normalized number the name last seen with it, and removes
     * an entry whose number and name (case-insensitive) match that record. Lists of zero or one
     * entry, and any list that hits an exception, come back without removals.
     */
    public List<ContactEntry> removeDuplicateContacts(List<ContactEntry> list) {
        try {
            HashMap<String, String> numberToNameMap = new HashMap<>(); //num, name
            if (list.size() > 1) {
                List<ContactEntry> dupList = new ArrayList<>();
                for (ContactEntry entry : list) {
                    String name = entry.contactName;
                    String num;
                    if (entry.uri == null) {
                        // Without a URI, the raw phone number with separators stripped is the
                        // comparison key; an entry whose key is null is never treated as a
                        // duplicate.
                        num = PhoneNumberUtils.stripSeparators(entry.phoneNumber);
                    } else {
                        num = entry.uri.getNumber();
                    }
                    if (num != null) {
                        String nameVal = numberToNameMap.get(num);

                        // Only a match against the last recorded name counts. (Ann,123),(ann,123)
                        // drops the second entry, but (Ann,123),(Bob,123),(Ann,123) drops nothing,
                        // since Bob replaces Ann as the record before the third entry is checked.
                        if (nameVal == null) {
                            numberToNameMap.put(num, name);
                        } else if (nameVal.equalsIgnoreCase(name)) {
                            Log.logToSinks("ContactPickerFragment: removeDuplicate: DUPLICATE: num=", num, ", name=", name);
                            dupList.add(entry);
                        } else {
                            numberToNameMap.put(num, name);
                        }
                    }
                }
                if (dupList.size() > 0) {
                    // Duplicates are removed from the list that was passed in, and that same list
                    // is returned.
                    list.removeAll(dupList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.logToSinks("SettingsCustomRingtoneActivity", " : removeDuplicateContactNumber Error!");
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // Request code 13 is the one passed to FileBrowserActivity.startWithPath when the "pick
        // audio" row is confirmed.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            String filePath = returnIntent.getStringExtra("EXTRA_PICK_FILE_ABS_PATH");
            Log.log("SettingsCustomRingtoneActivity: handleOnActivityResult: REQUEST_CHOOSE_RINGTONE_AUDIO: filePath=", filePath);
            if (!TextUtils.isEmpty(filePath)) {
                // A non-null selectedPhone means the browser was opened for a contact; otherwise
                // the file becomes the default dial ringtone and the default label is refreshed.
                if (selectedPhone != null) {
                    RingtoneDatabase.getInstance().setRingtone(selectedPhone, filePath);
                    adapter.notifyDataSetChanged();
                } else {
                    PortalSettings.getInstance().set("RINGTONE_DIAL_SELECTED_KEY", filePath);
                    PortalSettings.getInstance().save();
                    ((TextView) findViewById(R.id.ringtone_default_desc)).setText(getResources().getString(R.string.beam_settings_ringtone_default, getSelectedRingtoneName("RINGTONE_DIAL_SELECTED_KEY")));
                }
                // selectedPhone is cleared only when a path came back, so an empty result leaves
                // it set.
                selectedPhone = null;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // An entry with a null uri throws here; the catch swallows it, so such rows open no
            // picker.
            ContactEntry entry = (ContactEntry) adapter.getItem(position);
            if (!TextUtils.isEmpty(entry.uri.getNumber())) {
                // The URI key, not the number, identifies the contact in RingtoneDatabase.
                selectedPhone = entry.uri.getKey();
                pickerDialog = createRingtonePickerDialog(this, selectedPhone);
                pickerDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the upper-cased first letter of contactName, or of contact.displayName only when
     * contactName is null or empty. A non-letter first character gives "#", so "1Ann" goes under
     * "#" even if a display name exists.
     */
    private String getSectionLabel(ContactEntry entry) {
        String firstLetter = "#";
        if (entry.contactName != null && entry.contactName.length() > 0) {
            char firstChar = entry.contactName.charAt(0);
            if (Character.isLetter(firstChar)) {
                return String.valueOf(Character.toUpperCase(firstChar));
            }
        } else if (entry.contact != null && entry.contact.displayName != null && entry.contact.displayName.length() > 0) {
            char firstChar = entry.contact.displayName.charAt(0);
            if (Character.isLetter(firstChar)) {
                return String.valueOf(Character.toUpperCase(firstChar));
            }
        }
        return firstLetter;
    }

    /**
     * Updates the check icon, list opacity and enablement, and the clear-list button, then stores
     * the flag under the preference key for the current mode.
     */
    private void setActivation(boolean isEnable) {
        Log.log("SettingsCustomRingtoneACtivity: setActivation: isEnable=", isEnable);
        ImageView checkView = (ImageView) findViewById(R.id.ringtone_activation_check);
        if (isEnable) {
            checkView.setImageResource(R.drawable.check_selected);
        } else {
            checkView.setImageResource(R.drawable.check_unselected);
        }

        listView.setAlpha(isEnable ? 1f : 0.25f);
        listView.setEnabled(isEnable);
        findViewById(R.id.ringtone_clear_list).setVisibility(isEnable ? View.VISIBLE : View.INVISIBLE);
        PreferencesController.setPreference(this, (isCustomIm ? "USER_PREF_CUSTOM_IM" : "USER_PREF_CUSTOM_RINGTONE"), isEnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ringtone_activation_area: {
                // Reads the stored flag and writes back its opposite through setActivation.
                boolean isEnable = PreferencesController.getBooleanPreference(this, (isCustomIm ? "USER_PREF_CUSTOM_IM" : "USER_PREF_CUSTOM_RINGTONE"), true);
                setActivation(!isEnable);
                break;
            }

            case R.id.ringtone_clear_btn:
            case R.id.ringtone_clear_list: {
                showClearConfirmDialog();
                break;
            }
            case R.id.ringtone_default_area: {
                // Clearing selectedPhone makes the picker and its save act on the default sound
                // rather than a contact.
                selectedPhone = null;
                pickerDialog = createRingtonePickerDialog(this.getContext(), selectedPhone);
                pickerDialog.show();
                break;
            }
            case R.id.ringtone_top_bar_back:
                super.onBackPressed();
                break;
        }
    }

    private void showClearConfirmDialog() {
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this);
        confirmDialogBuilder.setTitle(DialogHelper.buildTitleSpannableFromResources(this, R.string.beamdialog_clear, 0));
        confirmDialogBuilder.setMessage(R.string.settings_customise_joyn_clear_notification_desc);
        // Set up the buttons
        confirmDialogBuilder.setPositiveButton(R.string.bottom_bar_ok, new RingtoneConfirmListener(this));
        confirmDialogBuilder.setNegativeButton(R.string.dialog_cancel, new NoOpDialogListener(this));

        AlertDialog dialog = confirmDialogBuilder.create();
        dialog.show();
    }

    /*
    * Ringtone Picker dialog segment
    * */
    public AlertDialog createRingtonePickerDialog(Context context, String selectedPhone) {
        // Clearing selectedKey means that pressing OK without picking a row saves nothing.
        selectedKey = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.ringtone_dialog_title, 0));

        Log.log("SettingsCustomRingtoneActivity", ": getRingtonePickerDialog: selectedPhone=", selectedPhone);
        // The checked row comes from the currently stored value; the row listener receives picks
        // while the dialog is open.
        builder.setSingleChoiceItems(ringtoneTitles, getCurrentSelectedPosition(selectedPhone),
                new RingtoneSelectListener(this));
        // Both buttons route to this activity's onClick(DialogInterface, int), which saves or
        // stops the preview.
        builder.setPositiveButton(this.getContext().getString(R.string.bottom_bar_ok), this);
        builder.setNegativeButton(this.getContext().getString(R.string.dialog_cancel), this);
        return builder.create();
    }

    /**
     * Notification sounds are listed in IM mode and phone ringtones otherwise. The order of steps
     * builds the picker arrays and then the key-to-title map used by getSelectedRingtoneName.
     */
    public void loadRingtones(Context context) {
        ringtones = new ArrayList<>();
        ringtoneNames = new HashMap<>();
        ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(isCustomIm ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_RINGTONE);

        Cursor cursor = ringtoneManager.getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                RingtoneItem item = new RingtoneItem();

                item.title = cursor.getString(cursor.getColumnIndex("title"));
                // The cursor position is kept because RingtoneManager looks ringtones up by that
                // position.
                item.position = cursor.getPosition();
                if (item.isValid()) {
                    ringtones.add(item);
                    Log.log("SettingsCustomRingtoneActivity", " init ringtone name: ", item.title, " postion : ", item.position);
                }
            } while (cursor.moveToNext());
        }
        // Special rows are added to the front after the cursor rows, which shifts every system
        // ringtone down by two or three indices.
        addSpecialRingtoneOptions(context);

        // Each title is stored under getRingtoneKey of its row, the same form that is saved, so a
        // stored value maps back to a readable name.
        int index = 0;
        for (RingtoneItem ringtone : ringtones) {
            ringtoneNames.put(getRingtoneKey(index), ringtone.title);
            index++;
        }
    }

    /**
     * Arrays get two extra slots for silent and default, plus one for "pick audio" in ringtone
     * mode. Negative markers cannot collide with cursor positions, which start at 0.
     */
    private void addSpecialRingtoneOptions(Context context) {
        ringtoneTitles = new String[ringtones.size() + 2 + (isCustomIm ? 0 : 1)];
        ringtoneValues = new String[ringtones.size() + 2 + (isCustomIm ? 0 : 1)];

        RingtoneItem silentRingtone = new RingtoneItem();
        silentRingtone.title = context.getString(R.string.ringtone_dialog_slient);
        silentRingtone.position = -132;

        RingtoneItem defaultRingtone = new RingtoneItem();
        defaultRingtone.title = context.getString(R.string.ringtone_dialog_default_sound);
        defaultRingtone.position = -13223;

        // Each insert goes to index 0, so the final order is: pick audio (ringtone mode only),
        // silent, default, then system ringtones. In IM mode that is silent=0 and default=1; in
        // ringtone mode pick=0, silent=1, default=2.
        ringtones.add(0, defaultRingtone);
        ringtones.add(0, silentRingtone);

        if (!isCustomIm) {
            RingtoneItem openAudioFileRingtone = new RingtoneItem();
            openAudioFileRingtone.title = context.getString(R.string.dialog_pick_audio);
            openAudioFileRingtone.position = -15843;
            ringtones.add(0, openAudioFileRingtone);
        }

        int index = 0;
        for (RingtoneItem ringtone : ringtones) {
            ringtoneTitles[index] = ringtone.title;
            ringtoneValues[index] = String.valueOf(ringtone.position);
            index++;
        }
    }

    /*
   * Get current selected ringtone position
   * */
    private int getCurrentSelectedPosition(String selectedPhone) {
        // The stored value comes from RingtoneDatabase for a contact, or from PortalSettings for
        // the default, chosen by mode.
        String selectedName;
        if (selectedPhone != null) {
            selectedName = isCustomIm ? RingtoneDatabase.getInstance().getIm(selectedPhone) : RingtoneDatabase.getInstance().getRingtone(selectedPhone);
        } else {
            selectedName = isCustomIm ? PortalSettings.getInstance().get("RINGTONE_SELECTED_KEY") : PortalSettings.getInstance().get("RINGTONE_DIAL_SELECTED_KEY");
        }

        Log.log("BeamRingtonePickerPerference: getCurrentSelected: selectedName: ", selectedName);

        if (selectedName != null) {
            // These fixed indices match the row order built in addSpecialRingtoneOptions.
            if (selectedName.equals("RINGTONE_SELECTED_KEY_DEFAULT")) {
                return isCustomIm ? 1 : 2;
            } else if (selectedName.equals("RINGTONE_SELECTED_KEY_MUTE")) {
                return isCustomIm ? 0 : 1;
            }

            // Any other value is parsed as a URI and located in the manager's cursor, then matched
            // against ringtoneValues to find its picker row. For example, cursor position 4 in
            // ringtone mode is found at row 7.
            int position = ringtoneManager.getRingtonePosition(android.net.Uri.parse(selectedName));
            try {
                if (position == -1) {
                    Log.log("BeamRingtonePickerPerference: getCurrentSelected: ringtone get deleted!"); //Check if ringtone isn't there then default value applies
                } else {
                    for (int i = 0; i < ringtoneValues.length; i++) {
                        if (Integer.valueOf(ringtoneValues[i]) == position) {
                            return i;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.logError(ex, " failed to load ringtone");
            }

            // An unmatched value resets the IM default setting to the default key in memory. The
            // method returns the default row in IM mode and row 0, the "pick audio" row, in
            // ringtone mode.
            if(isCustomIm){
                PortalSettings.getInstance().set("RINGTONE_SELECTED_KEY", "RINGTONE_SELECTED_KEY_DEFAULT"); // Resetting back to default as no ringtone found with position
            }
            return isCustomIm ? 1 : 0;
        }

        // With nothing stored, the default-sound row is checked.
        return  isCustomIm ? 1 : 2;
    }

    /**
     * Turns a picker row into selectedKey and plays a sample. Silent plays nothing, default plays
     * the IM default sound, "pick audio" stores its marker as the key, and a system row plays its
     * ringtone and stores its URI string.
     */
    public void previewRingtone(int position) {
        int value = Integer.valueOf(ringtoneValues[position]);

        if (value == -132) {
            selectedKey = "RINGTONE_SELECTED_KEY_MUTE";
        } else if (value == -13223) {
            selectedKey = "RINGTONE_SELECTED_KEY_DEFAULT";
            SoundEffectController.getInstance().playIncomingIMDefault(3);
        } else if (value == -15843) {
            // The marker string is what onClick(DialogInterface, int) checks to launch the file
            // browser instead of saving.
            selectedKey = String.valueOf(-15843);
        } else {
            previewRingtone = ringtoneManager.getRingtone(value);
            selectedKey = ringtoneManager.getRingtoneUri(value).toString();
            ringtoneManager.getRingtoneUri(value);
            ringtoneManager.stopPreviousRingtone();
            if (previewRingtone != null) {
                previewRingtone.play();
            }
        }

    }

    /**
     * Gives the same key that previewRingtone stores for a row, but without playback;
     * loadRingtones uses it to key ringtoneNames.
     */
    public String getRingtoneKey(int position) {
        int value = Integer.valueOf(ringtoneValues[position]);

        if (value == -132) {
            return "RINGTONE_SELECTED_KEY_MUTE";
        } else if (value == -13223) {
            return "RINGTONE_SELECTED_KEY_DEFAULT";
        } else if (value == -15843) {
            return String.valueOf(-15843);
        }
        return ringtoneManager.getRingtoneUri(value).toString();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK with a chosen key saves. In either case a playing preview is stopped.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (selectedKey != null) {
                Log.log("SettingsCustomRingtoneActivity: onClick: saveRingtone: ", selectedKey, " selectedPhone=", selectedPhone, ", isCustomIM=", isCustomIm);
                if (selectedPhone != null) {
                    if (isCustomIm) {
                        RingtoneDatabase.getInstance().setIm(selectedPhone, selectedKey);
                        selectedPhone = null;
                        adapter.notifyDataSetChanged();
                    } else {
                        // selectedPhone is left set here so onActivityResult can assign the
                        // returned file to this contact.
                        if (selectedKey.equals(String.valueOf(-15843))) {
                            FileBrowserActivity.startWithPath(this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(), 13, 0);
                        } else {
                            RingtoneDatabase.getInstance().setRingtone(selectedPhone, selectedKey);
                            selectedPhone = null;
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (isCustomIm) {
                        PortalSettings.getInstance().set("RINGTONE_SELECTED_KEY", selectedKey);
                        PortalSettings.getInstance().save();
                        ((TextView) findViewById(R.id.ringtone_default_desc)).setText(getResources().getString(R.string.beam_settings_ringtone_default, getSelectedRingtoneName("RINGTONE_SELECTED_KEY")));
                    } else {
                        if (selectedKey.equals(String.valueOf(-15843))) {
                            FileBrowserActivity.startWithPath(this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(), 13, 0);
                        } else {
                            PortalSettings.getInstance().set("RINGTONE_DIAL_SELECTED_KEY", selectedKey);
                            PortalSettings.getInstance().save();
                            ((TextView) findViewById(R.id.ringtone_default_desc)).setText(getResources().getString(R.string.beam_settings_ringtone_default, getSelectedRingtoneName("RINGTONE_DIAL_SELECTED_KEY")));
                        }
                    }
                }
            }
            // Only the Ringtone kept in previewRingtone is stopped; the default-sound sample goes
            // through SoundEffectController.
            if (previewRingtone != null) {
                previewRingtone.stop();
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (previewRingtone != null) {
                previewRingtone.stop();
            }
        }
    }

    /**
     * Maps the stored key back to a ringtone title. Values not in the map, such as a file path,
     * are returned as stored, and the result is null when nothing is stored.
     */
    private String getSelectedRingtoneName(String key) {
        String name = ringtoneNames.get(PortalSettings.getInstance().get(key));
        if (name == null) {
            name = PortalSettings.getInstance().get(key);
        }
        return name;
    }
}
