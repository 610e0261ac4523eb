package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import oblafen.Uri;

/**
 * 1-1 chat behind the licence check: a sent message whose delivery the stack reports failed
 * (timed out, code -10) is told to the user by a notification that opens that chat; other failure
 * codes are not; while that chat is open, a failure refreshes it in place and posts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UndeliveredMessageTest {

    private static final String REMOTE = "tel:+447700900456";

    @Test
    public void timedOutMessageIsNotifiedAndOpensItsChat() throws Exception {
        DeviceHarness.startServiceReady();
        // The chat screen closes without the storage permission that the app asks for at its start.
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NotificationManager manager = (NotificationManager) DeviceHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = Shadows.shadowOf(manager);

        sentAndFailed("msg-1", -1);
        DeviceHarness.waitFor(() -> false, 1500);
        assertEquals("a failure other than a time-out posts nothing", 0, notifications.size());

        sentAndFailed("msg-2", -10);
        assertTrue("a timed-out message is notified",
                DeviceHarness.waitFor(() -> notifications.getNotification(1007) != null, 5000));
        Notification notice = notifications.getNotification(1007);
        Intent open = Shadows.shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        DeviceHarness.waitFor(() -> false, 1000);
        assertTrue("the notice opens that chat", !chat.isFinishing()
                && chat.isSetupWithRemoteUri(new Uri(REMOTE), null));

        manager.cancelAll();
        sentAndFailed("msg-3", -10);
        DeviceHarness.waitFor(() -> false, 1500);
        assertEquals("with its chat open, a failure posts nothing", 0, notifications.size());
    }

    /**
     * A message the stack has recorded as sent to the remote party (its own history step when it
     * sends), then the network's failure report for it, through the stack's callback.
     */
    private static void sentAndFailed(String msgId, int code) {
        Object service = ServiceLocator.getClient().getService("chat");
        ReflectionHelpers.callInstanceMethod(service, "addToHistory",
                ClassParameter.from(String.class, REMOTE),
                ClassParameter.from(String.class, "see you at 6"),
                ClassParameter.from(String.class, msgId),
                ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(service, "onInstantMessageFailed",
                ClassParameter.from(String.class, msgId),
                ClassParameter.from(int.class, code),
                ClassParameter.from(String.class, "no answer"));
    }
}
