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
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;

/**
 * Settings > Chat and file share: with "Delete the oldest messages" off and 100 messages kept in
 * each chat, a chat of 101 messages keeps all of them in the history and shows the newest 100.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageLimitTest {

    private static final String BOB = "tel:+447700900111";

    @Test
    public void chatShowsAsManyMessagesAsTheSettingKeeps() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SettingsChatFileShareActivity settings = Robolectric.buildActivity(SettingsChatFileShareActivity.class).setup().get();
        tapRow(settings, SettingsChatFileShareActivity.oldChatMessageKey);
        tapRow(settings, SettingsChatFileShareActivity.chatMessageLimitKey);
        ListView limits = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        limits.performItemClick(null, 0, limits.getAdapter().getItemId(0)); // 100
        ShadowLooper.idleMainLooper();

        for (int i = 0; i <= 100; i++) {
            receive("msg-in-" + i, "note " + i);
        }
        assertTrue("all 101 are kept", DeviceHarness.waitFor(() -> rows() == 101, 10000));

        ChatActivity chat = DeviceHarness.openChat(BOB);
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        assertTrue("the chat shows the newest 100", DeviceHarness.waitFor(() -> shown(list) == 100, 10000));
        DeviceHarness.waitFor(() -> false, 500);
        assertEquals(100, shown(list));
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

    /** A message that the network delivers: the stack's own callback. */
    private static void receive(String id, String text) {
        ReflectionHelpers.callInstanceMethod(ServiceLocator.getClient().getService("chat"), "onInstantMessageReceived",
                ClassParameter.from(String.class, id),
                ClassParameter.from(String.class, BOB),
                ClassParameter.from(String.class, "Bob"),
                ClassParameter.from(byte[].class, text.getBytes()),
                ClassParameter.from(String.class, "text/plain"),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(long.class, 0L),
                ClassParameter.from(boolean.class, false));
    }

    /** Bob's messages in the history. */
    private static int rows() {
        try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                "remote_uri LIKE ? AND type=0", new String[] { "%+447700900111%" }, null)) {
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
