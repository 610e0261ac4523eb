package com.meldevo.beam.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.PhotoViewActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.ImsNetwork;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import oblafen.history.HistoryEntry;

/**
 * Files received in a chat open from their rows: a photo in the app's photo viewer, a voice note
 * in the row's own player, a document in the device's viewer for its type.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenReceivedFileTest {

    private static final String REMOTE = "tel:+447700900456";

    @Test
    public void receivedPhotoVoiceNoteAndDocumentOpenFromTheirRows() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(() -> OblafenController.getInstance().getFt2() != null, 10000));

        String photo = received(ImsNetwork.offerFile(REMOTE, "beach.jpg", 4096));
        // What the sender's camera took: the network carries the bytes, the test puts them there.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff1565c0);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The user's choice in the file settings: voice notes too are accepted on mobile data.
        DeviceHarness.app().getSharedPreferences("SettingsHelper", android.content.Context.MODE_PRIVATE).edit()
                .putStringSet("SETTING_FT_AUTO_ACCEPT_MOBILE_DATA", new java.util.HashSet<>(java.util.Arrays.asList("image", "audio"))).commit();
        String note = received(ImsNetwork.offerFile(REMOTE, "voice_note.m4a", 4096));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note), new ShadowMediaPlayer.MediaInfo(3000, 0));
        String document = received(ImsNetwork.offerFile(REMOTE, "minutes.pdf", 4096));

        ChatActivity chat = DeviceHarness.openChat(REMOTE);
        ListView rows = (ListView) chat.findViewById(android.R.id.list);
        assertTrue(DeviceHarness.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3, 5000));

        // The photo: its row opens the photo viewer, which shows it. The row shows in the list laid
        // out at the screen's size, and is tapped there, before a frame lays the list out again.
        tapShown(row(rows, 0).findViewById(R.id.chat_file_transfer_preview));
        Intent viewer = DeviceHarness.startedActivity(chat, PhotoViewActivity.class);
        assertNotNull("the photo's row opens the photo viewer", viewer);
        PhotoViewActivity photoScreen = Robolectric.buildActivity(PhotoViewActivity.class, viewer).setup().visible().get();
        assertNotNull("the viewer shows the photo",
                ((ImageView) photoScreen.findViewById(R.id.photo_view_image)).getDrawable());

        // The voice note: Play plays it, the button turns to Stop and the bar follows the play;
        // Stop pauses it, Play goes on from there, and at its end the button is Play again.
        View player = row(rows, 1).findViewById(R.id.chat_audio_file_transfer_preview);
        TextView play = (TextView) player.findViewById(R.id.ft_audio_timer);
        SeekBar bar = (SeekBar) player.findViewById(R.id.audio_seek_bar);
        DeviceHarness.tap(play);
        assertEquals(chat.getString(R.string.audio_note_view_stop_desc), play.getText().toString());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue("the bar follows the play", bar.getProgress() >= 800 && bar.getMax() == 3000);
        DeviceHarness.tap(play);
        assertEquals(chat.getString(R.string.audio_note_view_play_desc), play.getText().toString());
        DeviceHarness.tap(play);
        assertEquals(chat.getString(R.string.audio_note_view_stop_desc), play.getText().toString());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(chat.getString(R.string.audio_note_view_play_desc), play.getText().toString());
        assertEquals(0, bar.getProgress());

        // The document: its row asks the device to view it as a PDF.
        Shadows.shadowOf(DeviceHarness.app()).clearNextStartedActivities();
        DeviceHarness.tap(row(rows, 2).findViewById(R.id.chat_file_transfer_icon));
        ShadowLooper.idleMainLooper();
        Intent view = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertNotNull("the document's row asks to view it", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(document, view.getData().getPath());
    }

    /** The row at that place (the files in the order they came), in the list laid out at the screen's size. */
    private static View row(ListView rows, int index) {
        ShadowLooper.idleMainLooper();
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows.getChildAt(index - rows.getFirstVisiblePosition());
    }

    /**
     * A user's tap on a control of a row as row() lays the list out: the control shows, with room
     * to tap it, and takes the click. A frame of the chat's window lays the list out at the
     * window's own size, where the first row is scrolled away, so no frame comes between.
     */
    private static void tapShown(View control) {
        assertTrue("the control shows", control.isShown() && control.getHeight() > 0);
        control.performClick();
    }

    /** The received file's path, once its offer has completed (auto-accept is on). */
    private static String received(String ftId) {
        HistoryServiceImpl history = (HistoryServiceImpl) ServiceLocator.getClient().getService("history");
        assertTrue("the file arrives", DeviceHarness.waitFor(() -> {
            HistoryEntry e = history.getHistoryEntry(HistoryEntry.TYPE_8, ftId);
            return e != null && e.extraFlags == 4;
        }, 5000));
        return history.getHistoryEntry(HistoryEntry.TYPE_8, ftId).content;
    }
}
