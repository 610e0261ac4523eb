package com.meldevo.beam.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.beam.adapter.ContactListAdapter;
import com.meldevo.beam.database.RingtoneDatabase;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.tool.FileUtils;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oblafen.Uri;

/**
 * Rules the shell rests on: the per-contact tones stored by the ringtone settings screen show in
 * its list; the chat font size setting gives the text its size; the file provider hands out
 * uris of the app's files.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {

    @Test
    public void contactToneStoredBySettingsShowsInRingtoneList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityTracker.setCurrentActivity(activity, new Handler(Looper.getMainLooper()));
        RingtoneDatabase.initialize(DeviceHarness.app());

        ContactEntry entry = new ContactEntry();
        entry.uri = new Uri("sip:+447700900456@localhost");
        entry.phoneNumber = "+447700900456";
        entry.contactName = "Bob";
        List<ContactEntry> entries = new ArrayList<>();
        entries.add(entry);
        SparseArray<List<ContactEntry>> sections = new SparseArray<>();
        sections.put(0, entries);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("B");
        HashMap<String, String> names = new HashMap<>();
        names.put("RINGTONE_SELECTED_KEY_DEFAULT", "Default tone");
        names.put("tone-7", "Marimba");
        names.put("tone-9", "Chime");

        // As SettingsCustomRingtoneActivity saves a choice: keyed by the contact uri's key.
        RingtoneDatabase.getInstance().setRingtone(entry.uri.getKey(), "tone-7");
        RingtoneDatabase.getInstance().setIm(entry.uri.getKey(), "tone-9");

        ContactListAdapter calls = new ContactListAdapter(activity, R.layout.ringtone_custom_row, entries,
                titles, sections, names, false);
        View row = calls.getRowView(0, 0, null, new FrameLayout(activity));
        assertEquals("Marimba", ((TextView) row.findViewById(R.id.ringtone_row_message)).getText().toString());

        ContactListAdapter ims = new ContactListAdapter(activity, R.layout.ringtone_custom_row, entries,
                titles, sections, names, true);
        row = ims.getRowView(0, 0, null, new FrameLayout(activity));
        assertEquals("Chime", ((TextView) row.findViewById(R.id.ringtone_row_message)).getText().toString());
    }

    /** The camera's output file: a content uri of GenericFileProvider that maps back to the file. */
    @Test
    public void fileProviderGivesWritableUriForCameraOutput() throws Exception {
        Application app = DeviceHarness.app();
        File photo = new File(Environment.getExternalStorageDirectory(), "Beam/photos/shot.jpg");
        photo.getParentFile().mkdirs();
        android.net.Uri uri = FileUtils.fromFileToExternalWriting(app, photo);
        assertEquals("content", uri.getScheme());
        assertEquals("com.technologyservices.cme.fileprovider", uri.getAuthority());
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The provider maps the uri back to the file.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("shot.jpg", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** On a dense screen (3 px a dp), the chosen size reaches the text in pixels once. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void chatFontSizeSettingSizesText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ChatSettingsHelper(activity).setFontSizeApp(activity,
                activity.getString(R.string.font_size_large_key));
        TextView text = new TextView(activity);
        ThemeWrapper.wrapFontSize(activity, text);
        assertEquals(activity.getResources().getDimension(R.dimen.chat_font_size_large), text.getTextSize(), 0.01f);
    }
}
