package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.database.Cursor;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.beam.files.IncomingFileTest;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.standin.ImsNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;

/**
 * Settings > Chat and file share: with "Delete the oldest messages" off and 100 messages kept in
 * each chat, a chat of 101 messages keeps all of them in the history and shows the newest 100.
 * With it on, a file in the chat takes the place of no kept message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageLimitTest {

    private static final String BOB = "tel:+447700900111";

    @Test
    public void chatShowsAsManyMessagesAsTheSettingKeeps() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        keepHundredMessagesWithDeletionOff();

        for (int i = 0; i <= 100; i++) {
            ConversationListActionsTest.receive("msg-in-" + i, BOB, "note " + i);
        }
        assertTrue("all 101 are kept", DeviceHarness.waitFor(() -> rows() == 101, 10000));

        ChatActivity chat = DeviceHarness.openChat(BOB);
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        assertTrue("the chat shows the newest 100", DeviceHarness.waitFor(() -> shown(list) == 100, 10000));
        DeviceHarness.waitFor(() -> false, 500);
        assertEquals(100, shown(list));
    }

    @Test
    public void fileInTheChatLeavesTheKeptMessagesWhole() throws Exception {
        IncomingFileTest.serviceReadyToReceiveFiles();

        // "Delete the oldest messages" stays on, 100 messages kept in each chat.
        keepHundredMessages();

        for (int i = 0; i < 100; i++) {
            ConversationListActionsTest.receive("msg-in-" + i, BOB, "note " + i);
        }
        assertTrue(DeviceHarness.waitFor(() -> rows() == 100, 10000));
        // Bob sends a file, then message 101: only the oldest message makes room.
        ImsNetwork.offerFile(BOB, "minutes.pdf", 4096);
        assertTrue("the file is in the chat", DeviceHarness.waitFor(() -> count("type=8") == 1, 5000));
        ConversationListActionsTest.receive("msg-in-100", BOB, "note 100");
        assertTrue(DeviceHarness.waitFor(() -> count("type=0 AND content='note 100'") == 1, 5000));
        assertEquals(100, rows());
        assertEquals(0, count("type=0 AND content='note 0'"));
    }

    /**
     * Settings > Chats and files as the user sets it: "Delete the oldest messages" off, 100 messages
     * kept in each chat.
     */
    public static void keepHundredMessagesWithDeletionOff() {
        tapRow(Robolectric.buildActivity(SettingsChatFileShareActivity.class).setup().get(),
                SettingsChatFileShareActivity.oldChatMessageKey);
        keepHundredMessages();
    }

    /** Settings > Chats and files as the user sets it: 100 messages kept in each chat. */
    public static void keepHundredMessages() {
        SettingsChatFileShareActivity settings = Robolectric.buildActivity(SettingsChatFileShareActivity.class).setup().get();
        tapRow(settings, SettingsChatFileShareActivity.chatMessageLimitKey);
        ListView limits = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        limits.performItemClick(null, 0, limits.getAdapter().getItemId(0)); // 100
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the settings row with that key. */
    private static void tapRow(SettingsChatFileShareActivity settings, String key) {
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Bob's messages in the history. */
    private static int rows() {
        return count("type=0");
    }

    /** Bob's rows in the history that match the selection. */
    private static int count(String selection) {
        try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                "remote_uri LIKE ? AND " + selection, new String[] { "%+447700900111%" }, null)) {
            return c.getCount();
        }
    }

    /** Bob's messages in the chat's list. */
    private static int shown(ListView list) {
        ListAdapter adapter = list.getAdapter();
        int n = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof HistoryEntry && String.valueOf(((HistoryEntry) item).content).startsWith("note ")) {
                n++;
            }
        }
        return n;
    }
}
