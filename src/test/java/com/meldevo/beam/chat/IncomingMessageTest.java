package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.widget.ListAdapter;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.testing.DeviceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import oblafen.Uri;
import oblafen.history.HistoryContract;

/**
 * 1-1 chat behind the licence check: a message that the network delivers (the stack's own
 * callback) from the number of the open chat lands in the history and shows in the chat's list,
 * with no notification; once the user has left the chat, the next message posts one that names the
 * sender and shows that message alone, and a tap on it opens the sender's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {

    private static final String TEXT = "hello from Bob";
    private static final String LATER = "are you there?";

    @Test
    public void incomingMessageShowsInTheOpenChatAndNotifiesOnceTheChatIsLeft() throws Exception {
        DeviceHarness.startServiceReady();
        // The chat screen closes without the storage permission that the app asks for at its start.
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(DeviceHarness.app(), new Uri("tel:+447700900456"), -1)).setup();
        ChatActivity chat = open.get();
        DeviceHarness.waitFor(() -> false, 1000);
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) DeviceHarness.app().getSystemService(Context.NOTIFICATION_SERVICE));

        ConversationListActionsTest.receive("msg-in-1", "tel:+447700900456", TEXT);
        assertTrue("the message is in the history, incoming", DeviceHarness.waitFor(() -> incomingRows(TEXT) == 1, 5000));
        assertTrue("the message shows in the open chat", DeviceHarness.waitFor(() -> shown(chat, TEXT), 5000));
        assertTrue(!chat.isFinishing());
        DeviceHarness.waitFor(() -> false, 1000);
        assertNull("the open chat posts no notification for its own message", notification(notifications));

        // The user leaves the chat for the phone's home screen; Bob writes again.
        open.pause().stop();
        ConversationListActionsTest.receive("msg-in-2", "tel:+447700900456", LATER);
        assertTrue("a notification names the sender", DeviceHarness.waitFor(() -> notification(notifications) != null, 5000));
        Notification n = notification(notifications);
        assertEquals(LATER, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNull("the message read in the open chat is not counted unread",
                n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        // A tap on it opens Bob's chat with both messages.
        Shadows.shadowOf(DeviceHarness.app()).clearNextStartedActivities();
        n.contentIntent.send();
        Intent opened = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        assertTrue("the chat shows both messages",
                DeviceHarness.waitFor(() -> shown(again, TEXT) && shown(again, LATER), 5000));
    }

    /** With Do Not Disturb on in total silence, a message from Bob comes in and the phone does not vibrate. */
    @Test
    public void incomingMessageInTotalSilenceDoesNotVibrate() throws Exception {
        DeviceHarness.startServiceReady();
        NotificationManager manager = (NotificationManager) DeviceHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Shadows.shadowOf(manager).setNotificationPolicyAccessGranted(true); // the system's settings screen sets it
        manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);

        ConversationListActionsTest.receive("msg-in-silent", "tel:+447700900456", TEXT);
        assertTrue("the message is in the history, incoming", DeviceHarness.waitFor(() -> incomingRows(TEXT) == 1, 5000));
        DeviceHarness.waitFor(() -> false, 1000);
        Vibrator vibrator = (Vibrator) DeviceHarness.app().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals("no vibration in total silence", 0, Shadows.shadowOf(vibrator).getMilliseconds());
    }

    /** The chat notification that names Bob's number, or null. */
    private static Notification notification(ShadowNotificationManager notifications) {
        for (Notification n : notifications.getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (title != null && title.toString().contains("+447700900456")) {
                return n;
            }
        }
        return null;
    }

    /** Incoming chat rows with the text. */
    private static int incomingRows(String text) {
        try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                "remote_uri LIKE ? AND type=0 AND direction=0 AND content=?",
                new String[] { "%+447700900456%", text }, null)) {
            return c.getCount();
        }
    }

    /** Whether a row of the chat's list holds the message. */
    private static boolean shown(ChatActivity chat, String text) {
        ListAdapter adapter = ((android.widget.ListView) chat.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (String.valueOf(adapter.getItem(i)).contains(text)) {
                return true;
            }
        }
        return false;
    }
}
