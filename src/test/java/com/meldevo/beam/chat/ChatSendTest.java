package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.res.Configuration;
import android.database.Cursor;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.OptionsPickerFragment;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import oblafen.Uri;
import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;

/**
 * 1-1 chat behind the licence check: the chat screen opened for a number sends the typed text,
 * which lands in the history with the delivery that the stand-in network reports; a blank text
 * is not sent. A turn of the phone while the options of an unknown number's name show keeps
 * the chat: the options close, and a tap on the name shows them again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

    private static final String REMOTE = "tel:+447700900999";

    @Test
    public void typedTextIsSentAndDelivered() throws Exception {
        DeviceHarness.startServiceReady();
        // The chat screen closes without the storage permission that the app asks for at its start.
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(DeviceHarness.app(), new Uri(REMOTE), -1)).setup().get();
        DeviceHarness.waitFor(() -> false, 1000);

        chat.bottomBarView.messageInput.setText("   ");
        clickSend(chat);
        DeviceHarness.waitFor(() -> false, 1000);
        assertEquals("a blank text is not sent", 0, rows(null));

        chat.bottomBarView.messageInput.setText("hello there");
        clickSend(chat);
        boolean delivered = DeviceHarness.waitFor(() -> rows(HistoryEntry.FLAG_DELIVERED) == 1, 10000);
        assertTrue("the sent message is in the history, outgoing and delivered", delivered);
        assertEquals("", chat.bottomBarView.messageInput.getText().toString());
        assertTrue(!chat.isFinishing());
    }

    @Test
    public void turningThePhoneOverTheOptionsOfAnUnknownNumberKeepsTheChat() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(DeviceHarness.app(), new Uri(REMOTE), -1)).setup();
        DeviceHarness.waitFor(() -> false, 1000);

        // The number is no contact: a tap on its name offers to add it.
        screen.get().findViewById(R.id.contact_row_name_area).performClick();
        assertTrue("the options show", DeviceHarness.waitFor(() -> screen.get().getCurrentFragment() instanceof OptionsPickerFragment, 2000));

        // The user turns the phone: the chat is made again in the new orientation.
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned);
        DeviceHarness.waitFor(() -> false, 500);
        assertTrue("the chat stays", !screen.get().isFinishing());
        assertTrue("no empty options are left over it", !(screen.get().getCurrentFragment() instanceof OptionsPickerFragment));
        screen.get().findViewById(R.id.contact_row_name_area).performClick();
        assertTrue("a tap on the name offers them again", DeviceHarness.waitFor(() -> screen.get().getCurrentFragment() instanceof OptionsPickerFragment, 2000));
    }

    /** The bar's send button: the last button of its input row. */
    private static void clickSend(ChatActivity chat) {
        chat.bottomBarView.inputBar.getChildAt(chat.bottomBarView.inputBar.getChildCount() - 1).performClick();
    }

    /** Outgoing chat rows with the remote number (and the imdn flag, when given). */
    private static int rows(Integer imdnFlag) {
        try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                "remote_uri=? AND type=0 AND direction=1", new String[] { REMOTE }, null)) {
            int n = 0;
            while (c.moveToNext()) {
                if (imdnFlag == null || (c.getInt(c.getColumnIndexOrThrow("imdn")) & imdnFlag) != 0) {
                    assertEquals("hello there", c.getString(c.getColumnIndexOrThrow("content")));
                    n++;
                }
            }
            return n;
        }
    }
}
