package com.meldevo.beam.chat;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.database.Cursor;
import android.widget.ListAdapter;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import oblafen.Uri;
import oblafen.history.HistoryContract;

/**
 * 1-1 chat behind the licence check: a message that the network delivers (the stack's own
 * callback) from the number of the open chat lands in the history and shows in the chat's list.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {

    private static final String TEXT = "hello from Bob";

    @Test
    public void incomingMessageShowsInTheOpenChatAndTheHistory() throws Exception {
        DeviceHarness.startServiceReady();
        // The chat screen closes without the storage permission that the app asks for at its start.
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(DeviceHarness.app(), new Uri("tel:+447700900456"), -1)).setup().get();
        DeviceHarness.waitFor(() -> false, 1000);

        Object service = ServiceLocator.getClient().getService("chat");
        ReflectionHelpers.callInstanceMethod(service, "onInstantMessageReceived",
                ClassParameter.from(String.class, "msg-in-1"),
                ClassParameter.from(String.class, "tel:+447700900456"),
                ClassParameter.from(String.class, "Bob"),
                ClassParameter.from(byte[].class, TEXT.getBytes()),
                ClassParameter.from(String.class, "text/plain"),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(long.class, 0L),
                ClassParameter.from(boolean.class, false));

        assertTrue("the message is in the history, incoming", DeviceHarness.waitFor(() -> incomingRows() == 1, 5000));
        assertTrue("the message shows in the open chat", DeviceHarness.waitFor(() -> shown(chat), 5000));
        assertTrue(!chat.isFinishing());
    }

    /** Incoming chat rows with the text. */
    private static int incomingRows() {
        try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                "remote_uri LIKE ? AND type=0 AND direction=0 AND content=?",
                new String[] { "%+447700900456%", TEXT }, null)) {
            return c.getCount();
        }
    }

    /** Whether a row of the chat's list holds the message. */
    private static boolean shown(ChatActivity chat) {
        ListAdapter adapter = ((android.widget.ListView) chat.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (String.valueOf(adapter.getItem(i)).contains(TEXT)) {
                return true;
            }
        }
        return false;
    }
}
