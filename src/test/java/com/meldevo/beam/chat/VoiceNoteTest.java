package com.meldevo.beam.chat;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.view.View;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import oblafen.Uri;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * 1-1 chat behind the licence check: the bar's voice button opens the voice note panel; Record
 * starts recording, a second tap stops it, and Send hands the note to the bar, which sends it as
 * a file transfer to the chat's contact that ends completed in the history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceNoteTest.Recorder.class)
public class VoiceNoteTest {

    private static final String REMOTE = "tel:+447700900456";

    /** Robolectric's recorder, which also keeps the file it records into. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        static String output;

        @Override
        @Implementation
        protected void setOutputFile(String path) {
            super.setOutputFile(path);
            output = path;
        }
    }

    /** A user's tap: the control shows on the screen, with room to tap it, and takes the click. */
    private static void tap(View control) {
        ShadowLooper.idleMainLooper();
        assertTrue("the control shows", control.isShown() && control.getHeight() > 0
                && control.getGlobalVisibleRect(new Rect()));
        control.performClick();
    }

    @Test
    public void recordedNoteIsSentToTheChatsContact() throws Exception {
        Recorder.output = null;
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(DeviceHarness.app(), new Uri(REMOTE), -1)).setup().get();
        DeviceHarness.waitFor(() -> false, 1000);

        tap(DeviceHarness.findText(chat.bottomBarView, chat.getString(R.string.chat_bar_voice)));
        View panel = chat.findViewById(R.id.voice_note_view);
        tap(panel.findViewById(R.id.voice_note_record_button));
        assertTrue("the note is recorded into the sent folder", Recorder.output != null
                && Recorder.output.startsWith(BeamApp.getInstance().getSentFolder()));
        File note = new File(Recorder.output);
        // The microphone: the shadowed recorder writes nothing, so the test puts the sound there.
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write(new byte[4096]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        tap(panel.findViewById(R.id.voice_note_record_button));
        tap(panel.findViewById(R.id.voice_note_send_button));

        String path = note.getAbsolutePath();
        assertTrue("the note goes to the contact and completes", DeviceHarness.waitFor(() -> {
            for (HistoryEntry e : HistoryHandler.getAllHistory(DeviceHarness.app().getContentResolver(), DeviceHarness.MY_URI)) {
                if (e.type == HistoryEntry.TYPE_8 && e.outgoing && REMOTE.equals(e.remoteUri)
                        && path.equals(e.content) && e.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
                    return true;
                }
            }
            return false;
        }, 10000));
        assertTrue(!chat.isFinishing());
    }
}
