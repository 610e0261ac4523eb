package com.meldevo.beam.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Environment;
import android.view.View;

import com.meldevo.beam.AudioRecorderDialog;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.EmoticonFragmentNew;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import oblafen.Uri;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * 1-1 chat behind the licence check: the audio recorder (the emoticon panel's audio-note page,
 * its picks going to the chat's emoticon panel) records a note and its send starts a file
 * transfer to the chat's contact that ends completed in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteTest {

    private static final String REMOTE = "tel:+447700900456";

    @Test
    public void recordedNoteIsSentToTheChatsContact() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(DeviceHarness.app(), new Uri(REMOTE), -1)).setup().get();
        DeviceHarness.waitFor(() -> false, 1000);

        // The recorder as the picker holds its audio page: its listener is the chat's panel.
        AudioRecorderDialog recorder = AudioRecorderDialog.newInstance();
        recorder.setListener((EmoticonFragmentNew) chat.getSupportFragmentManager().findFragmentById(R.id.emoticon_container));
        chat.addFragment(recorder, 0);
        ShadowLooper.idleMainLooper();
        View page = recorder.getView();
        assertNotNull(page);

        page.findViewById(R.id.audio_recorder_start).performClick();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File[] notes = music.listFiles((dir, name) -> name.endsWith(".m4a"));
        assertTrue("the recorder's output file is made", notes != null && notes.length == 1);
        // The microphone: the shadowed recorder writes nothing, so the test puts the sound there.
        try (FileOutputStream out = new FileOutputStream(notes[0])) {
            out.write(new byte[4096]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(notes[0].getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        page.findViewById(R.id.audio_recorder_stop).performClick();
        page.findViewById(R.id.audio_recorder_send).performClick();

        String path = notes[0].getAbsolutePath();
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
