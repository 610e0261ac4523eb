package com.meldevo.beam.shell;

import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldevo.beam.receiver.OblafenReceiver;
import com.meldevo.beam.testing.DeviceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import oblafen.history.HistoryEntry;

/**
 * The service's broadcast dispatcher: an incoming chat message, broadcast the way the service's
 * IntentNotificationHandler sends it, reaches OblafenReceiverHandler and posts a notification
 * that names the sender and shows the text.
 */
@RunWith(RobolectricTestRunner.class)
public class OblafenReceiverTest {

    @Test
    public void incomingChatMessagePostsNotificationWithSender() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        Context app = DeviceHarness.app();

        HistoryEntry entry = new HistoryEntry();
        entry.type = HistoryEntry.TYPE_IM;
        entry.outgoing = false;
        entry.remoteUri = "sip:+447700900456@localhost";
        entry.remoteDisplayName = "Alice Sender";
        entry.content = "hello there";
        entry.messageId = "m-1";
        entry.timestamp = System.currentTimeMillis();

        // As HistoryEventHandler builds it and IntentNotificationHandler.broadcastBeam sends it.
        Intent intent = new Intent(app, OblafenReceiver.class);
        intent.setAction("com.oblafen.service.history.NEW_HISTORY_ENTRY");
        intent.putExtra("entry", entry);
        intent.putExtra("remote_uri", entry.remoteUri);
        intent.putExtra("display_name", entry.remoteDisplayName);
        intent.putExtra("content", entry.content);
        intent.putExtra("type", "im");
        app.sendBroadcast(intent, "com.meldevo.beam2.ACCESS_BEAM");

        // The receiver starts the app (BeamApp.init binds the service); the message waits until
        // the app has signed in.
        DeviceHarness.startServiceReady();

        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        boolean shown = DeviceHarness.waitFor(() -> {
            for (Notification n : notifications.getAllNotifications()) {
                CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
                CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
                // No address-book contact: the sender shows as its number.
                if (title != null && title.toString().contains("+447700900456")
                        && text != null && text.toString().contains("hello there")) {
                    return true;
                }
            }
            return false;
        }, 15000);
        assertTrue("a notification naming the sender", shown);
    }
}
