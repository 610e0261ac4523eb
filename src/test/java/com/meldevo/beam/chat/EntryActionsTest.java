package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ContactPickerActivity;
import com.meldevo.beam.contacts.ContactPickerTest;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import oblafen.Uri;
import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryContract;

/**
 * 1-1 chat behind the licence check: a long press on a message selects it and offers its actions.
 * Copy puts its text on the clipboard; forward opens the contact picker and sends the text in a
 * chat with the contact picked on its rows; delete takes the row out of the history and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryActionsTest {

    private static final String REMOTE = "tel:+447700900321";
    private static final String OTHER = "tel:+447700900654";
    private static final String TEXT = "meet at noon";

    @Test
    public void copyForwardAndDeleteAnEntry() throws Exception {
        DeviceHarness.startServiceReady();
        // The chat screen closes without the storage permission that the app asks for at its start.
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RcsMessagingService service = (RcsMessagingService) ServiceLocator.getClient().getService("chat");
        service.sendMessage(OTHER, "are you free?");
        service.sendMessage(REMOTE, TEXT);
        assertTrue(DeviceHarness.waitFor(() -> rows(REMOTE) == 1 && rows(OTHER) == 1, 5000));

        ChatActivity chat = open(ChatActivity.buildChatIntent(DeviceHarness.app(), new Uri(REMOTE), -1));
        longPressLastRow(chat);
        chat.findViewById(R.id.entry_option_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) DeviceHarness.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy puts the text on the clipboard", TEXT, String.valueOf(clipboard.getText()));

        longPressLastRow(chat);
        chat.findViewById(R.id.entry_option_forward).performClick();
        Intent picker = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("forward opens the contact picker", "com.meldevo.beam.ContactPickerActivity", picker.getComponent().getClassName());
        Shadows.shadowOf(chat).getNextStartedActivity();
        // The picker's recent chats: a tap on the other chat's row picks it.
        ContactPickerActivity pickerScreen = Robolectric.buildActivity(ContactPickerActivity.class, picker).setup().get();
        ContactPickerTest.click(pickerScreen, "+447700900654");
        Shadows.shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, Shadows.shadowOf(pickerScreen).getResultIntent());
        ChatActivity other = open(Shadows.shadowOf(chat).getNextStartedActivity());
        assertTrue("the forwarded text is sent to the picked contact",
                DeviceHarness.waitFor(() -> rows(OTHER, TEXT) == 1, 5000));

        ListView list = (ListView) other.findViewById(android.R.id.list);
        assertTrue(DeviceHarness.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        longPressLastRow(other);
        other.findViewById(R.id.entry_option_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("delete takes the row out of the history", DeviceHarness.waitFor(() -> rows(OTHER, TEXT) == 0 && rows(OTHER) == 1, 5000));
        assertEquals("and out of the list", 1, list.getAdapter().getCount());
        assertEquals("the other chat keeps its row", 1, rows(REMOTE));
    }

    /** Opens the chat and lets its first load and the reload after it settle. */
    private static ChatActivity open(Intent intent) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        assertTrue(DeviceHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
        // The reload 200 ms after the first load (PostLoadTask) puts freshly read rows in the list.
        Object loaded = list.getAdapter().getItem(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DeviceHarness.waitFor(() -> list.getAdapter().getItem(0) != loaded, 5000);
        return chat;
    }

    /** The long press on the last message's bubble, which selects it. */
    private static void longPressLastRow(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.normal_mode_content).performLongClick();
        DeviceHarness.waitFor(() -> false, 500);
    }

    private static int rows(String remote) {
        return rows(remote, null);
    }

    private static int rows(String remote, String text) {
        try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                text == null ? "remote_uri=?" : "remote_uri=? AND direction=1 AND content=?",
                text == null ? new String[] { remote } : new String[] { remote, text }, null)) {
            return c.getCount();
        }
    }
}
