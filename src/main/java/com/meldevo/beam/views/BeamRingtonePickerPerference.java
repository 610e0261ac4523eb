/*
 * Provides a settings preference that picks a notification sound and saves the choice under
 * RINGTONE_SELECTED_KEY in PortalSettings. initFromActivity loads the device's notification sounds
 * from RingtoneManager. buildItemList then prepends a mute and a default row into the parallel
 * displayNames and ringtoneValues arrays. A click either opens the custom ringtone screen or shows
 * a single-choice dialog built from those arrays; tapping a row previews it and records
 * selectedValue, and only the positive button saves it. Loading must happen before the dialog is
 * built, because buildDialog, getCurrentSelectedIndex and selectRingtone read the arrays and
 * ringtoneManager.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.SettingsCustomRingtoneActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.portal.controllers.RecordingUnavailableException;
import com.meldevo.portal.controllers.SDCardMissingException;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

public class BeamRingtonePickerPerference extends Preference implements DialogInterface.OnClickListener {

    private static final String TAG = BeamRingtonePickerPerference.class.getSimpleName();

    private AlertDialog dialog;

    /**
     * Kept after loading so rows can be turned into ringtones and URIs, and saved URIs turned back
     * into positions.
     */
    private RingtoneManager ringtoneManager;

    /**
     * Indexed by dialog row: 0 is mute, 1 is default, and the device sounds follow.
     */
    private String[] displayNames;

    /**
     * Parallel to displayNames, holding cursor positions as strings, or the negative markers for
     * the mute and default rows.
     */
    private String[] ringtoneValues;

    private List <RingToneItem> ringtoneItems;

    /**
     * The value that the positive button will save, set by tapping a row. It stays null until a
     * row is tapped and is not reset between dialogs.
     */
    private String selectedValue;
    private boolean customRingtoneAllowed = false;


    public BeamRingtonePickerPerference (Context context) {
        super(context);
    }

    public BeamRingtonePickerPerference (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeamRingtonePickerPerference (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Exceptions from opening the file picker are printed and otherwise ignored.
     */
    private void openRingtoneFile(Context context) {
        try {
            FileTransferActivity.show(context, null, 13, false, null);
        } catch (SDCardMissingException e) {
            e.printStackTrace();
        } catch (RecordingUnavailableException e) {
            e.printStackTrace();}
    }

    public AlertDialog buildDialog (Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.ringtone_dialog_title, 0));

        // The initially checked row comes from the saved setting, and each tap previews the sound
        // without saving it.
        builder.setSingleChoiceItems(displayNames, getCurrentSelectedIndex(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick (DialogInterface dialog, int which) {
                selectRingtone(which);
            }
        });

        builder.setPositiveButton(getContext().getString(R.string.bottom_bar_ok), this);
        builder.setNegativeButton(getContext().getString(R.string.dialog_cancel), this);

        return builder.create();
    }

    /**
     * Lists notification-type sounds only. Each row's cursor position becomes its key, which
     * getRingtone(int) and getRingtoneUri(int) accept later; rows with an empty title are skipped.
     */
    public void loadRingtones (Context context) {
        ringtoneItems = new ArrayList <RingToneItem> ();
        ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

        Cursor cursor = ringtoneManager.getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                RingToneItem item = new RingToneItem();
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.position = cursor.getPosition();

                if (item.isValid()) {
                    ringtoneItems.add(item);
                    Log.log(TAG, " init ringtone name: ", item.title, " postion : ", item.position);
                }
            } while (cursor.moveToNext());
        }

        buildItemList(context);
    }


    private void buildItemList (Context context) {

        // Two extra slots hold the mute and default rows.
        displayNames = new String[ringtoneItems.size() + 2];
        ringtoneValues = new String[ringtoneItems.size() + 2];
        RingToneItem mute = new RingToneItem();
        mute.title = context.getString(R.string.ringtone_dialog_slient);
        // The negative markers cannot collide with real entries, because isValid only admits
        // positions of 0 or more.
        mute.position = -132;

        RingToneItem defaultItem = new RingToneItem();
        defaultItem.title = context.getString(R.string.ringtone_dialog_default_sound);
        defaultItem.position = -13223;
        ringtoneItems.add(0, defaultItem);
        // Both rows are inserted at index 0 in this order, so mute ends up first and default
        // second, matching the rows getCurrentSelectedIndex returns.
        ringtoneItems.add(0, mute);

        int index = 0;
        for (RingToneItem item : ringtoneItems) {
            displayNames[index] = item.title;
            ringtoneValues[index] = String.valueOf(item.position);
            index++;
        }
    }


    /**
     * Maps the saved setting to a dialog row. A missing or default key gives 1, mute gives 0, and
     * a URI is turned back into a cursor position and matched against ringtoneValues.
     */
    private int getCurrentSelectedIndex () {
        String selectedName = null;
        if (PortalSettings.getInstance() != null) {
            selectedName = PortalSettings.getInstance().get("RINGTONE_SELECTED_KEY");
        }

        Log.log("BeamRingtonePickerPerference: getCurrentSelected: selectedName: ", selectedName);

        if (selectedName == null || selectedName.equals("RINGTONE_SELECTED_KEY_DEFAULT")) {
            return 1;
        } else if (selectedName.equals("RINGTONE_SELECTED_KEY_MUTE")) {
            return 0;
        } else {
            int selectedPosition = ringtoneManager.getRingtonePosition(Uri.parse(selectedName));
            try {
                if (selectedPosition == -1) {
                    Log.log("BeamRingtonePickerPerference: getCurrentSelected: ringtone get deleted!");
                } else {
                    for (int i = 0; i < ringtoneValues.length; i++) {
                        if (Integer.valueOf(ringtoneValues[i]) == selectedPosition) {
                            return i;
                        }
                    }
                }
            } catch (Exception e) {
                Log.logError(e, new String[]{" failed to load ringtone"});
            }
        }
        // Reached when a saved URI is no longer found or matches no row. The setting is reset to
        // the default key, though not saved here, and row 2 is returned.
        PortalSettings.getInstance().set("RINGTONE_SELECTED_KEY", "RINGTONE_SELECTED_KEY_DEFAULT");
        return 2;
    }

    /**
     * Previews the tapped row. Default plays through SoundEffectController; a device sound stops
     * any earlier preview and plays; mute plays nothing.
     */
    public void selectRingtone (int position) {
        int key = Integer.valueOf(ringtoneValues[position]);
        if (key == -132) {
            selectedValue = "RINGTONE_SELECTED_KEY_MUTE";

        } else if (key == -13223) {
            selectedValue = "RINGTONE_SELECTED_KEY_DEFAULT";
            SoundEffectController.getInstance().playIncomingIMDefault(3);
        } else {
            Ringtone ringtone = ringtoneManager.getRingtone(key);
            selectedValue = ringtoneManager.getRingtoneUri(key).toString();

            ringtoneManager.getRingtoneUri(key);
            ringtoneManager.stopPreviousRingtone();
            if (ringtone != null) {
               ringtone.play();
            }
        }
    }

    public void initFromActivity (Activity activity) {
        loadRingtones(activity);

    }

    public void enableCustomRingtone(Activity activity){
        customRingtoneAllowed = true;

    }

    @Override
    protected void onClick () {

        // With custom ringtones enabled, opens the custom ringtone screen and passes whether
        // custom files are disallowed. Otherwise the built-in dialog is shown.
        if (BeamApp.getInstance().customRingtoneEnabled){
            SettingsCustomRingtoneActivity.start(getContext(), !customRingtoneAllowed);
        }
        else if (BeamApp.getInstance().customRingtoneEnabled && customRingtoneAllowed){
            openRingtoneFile(getContext());
        } else {
            dialog = buildDialog(getContext());
            dialog.show();
        }
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        // Both dialog buttons use this listener; only the positive one saves, and cancelling
        // leaves the stored setting unchanged.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (selectedValue != null) {
                Log.log("BeamRingtonePickerPerference: onClick: saveRingTOne: ", selectedValue);
                PortalSettings.getInstance().set("RINGTONE_SELECTED_KEY", selectedValue);
                PortalSettings.getInstance().save();
            }
        }
    }

    static final class RingToneItem {

        public String title;

        /**
         * Defaults to -1, so an item is invalid until a cursor position is assigned.
         */
        public int position = -1;

        public boolean isValid () {
            return title != null && title.length() > 0 && position >= 0;
        }
    }


}
