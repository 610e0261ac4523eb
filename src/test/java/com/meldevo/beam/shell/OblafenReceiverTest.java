package com.meldevo.beam.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldevo.beam.database.MuteNotificationDatabase;
import com.meldevo.beam.receiver.OblafenReceiver;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.oblafen.settings.PreferencesController;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import oblafen.history.HistoryEntry;

/**
 * The service's broadcast dispatcher: an incoming chat message, broadcast the way the service's
 * IntentNotificationHandler sends it, reaches OblafenReceiverHandler and posts a notification
 * that names the sender and shows the text; a muted group conversation posts none. The
 * connection state broadcast shows the status icon when the user asked for it.
 */
@RunWith(RobolectricTestRunner.class)
public class OblafenReceiverTest {

    @Test
    public void incomingChatMessagePostsNotificationWithSender() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        Context app = DeviceHarness.app();
        // The user chose to see the connection status in the status bar (stored as
        // ChatSettingsHelper.setStatusIconVisible stores it).
        PreferencesController.setPreference(app, "USER_PREF_SHOW_STATUS_ICON", true);
        sendIncoming(HistoryEntry.TYPE_0, "hello there", null);

        // The receiver starts the app (BeamApp.init binds the service); the message waits until
        // the app has signed in.
        DeviceHarness.startServiceReady();

        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // CONNECTION_STATE_CHANGED to connected (256): the status icon shows the connected state.
        assertTrue("the connected status icon", DeviceHarness.waitFor(() -> {
            for (Notification n : notifications.getAllNotifications()) {
                if (n.getSmallIcon() != null && n.getSmallIcon().getResId() == R.drawable.notification_icon_rcse
                        && (n.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
                    return true;
                }
            }
            return false;
        }, 5000));

        // No address-book contact: the sender shows as its number.
        assertTrue("a notification naming the sender",
                DeviceHarness.waitFor(() -> shows(notifications, "+447700900456", "hello there"), 15000));

        // Group chats: a conversation muted from its members screen (as GroupChatMembersFragment
        // saves it) posts nothing; another group posts its message.
        MuteNotificationDatabase.getInstance().setMuteNotification("grp-muted", MuteNotificationDatabase.MUTE_FOREVER);
        sendIncoming(HistoryEntry.TYPE_9, "muted words", "grp-muted");
        sendIncoming(HistoryEntry.TYPE_9, "open words", "grp-open");
        assertTrue("the unmuted group's message shows",
                DeviceHarness.waitFor(() -> shows(notifications, null, "open words"), 15000));
        assertFalse("the muted group's message does not", shows(notifications, null, "muted words"));
    }

    private static int count;

    /** As HistoryEventHandler builds it and IntentNotificationHandler.broadcastBeam sends it. */
    public static void sendIncoming(int type, String text, String groupId) {
        HistoryEntry entry = new HistoryEntry();
        entry.type = type;
        entry.outgoing = false;
        entry.remoteUri = "sip:+447700900456@localhost";
        entry.remoteDisplayName = "Alice Sender";
        entry.content = text;
        entry.content2 = groupId;
        entry.messageId = "m-" + (++count);
        entry.timestamp = System.currentTimeMillis();

        Context app = DeviceHarness.app();
        Intent intent = new Intent(app, OblafenReceiver.class);
        intent.setAction("com.oblafen.service.history.NEW_HISTORY_ENTRY");
        intent.putExtra("entry", entry);
        intent.putExtra("remote_uri", entry.remoteUri);
        intent.putExtra("display_name", entry.remoteDisplayName);
        intent.putExtra("content", entry.content);
        if (type == HistoryEntry.TYPE_0) {
            intent.putExtra("type", "im");
        }
        app.sendBroadcast(intent, "com.meldevo.beam2.ACCESS_BEAM");
    }

    private static boolean shows(ShadowNotificationManager notifications, String title, String text) {
        for (Notification n : notifications.getAllNotifications()) {
            CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence x = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if ((title == null || (t != null && t.toString().contains(title)))
                    && x != null && x.toString().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
