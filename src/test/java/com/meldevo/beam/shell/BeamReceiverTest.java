package com.meldevo.beam.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.receiver.BeamReceiver;
import com.meldevo.beam.receiver.SmsActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;

import oblafen.Uri;

/**
 * The external app API: BeamReceiver's com.meldevo.beam.* actions open the screen they name;
 * start.im sends its text to the number and opens the chat; shutdown lets go of the service.
 * SmsActivity (SENDTO sms:/smsto:) opens the chat with the number.
 */
@RunWith(RobolectricTestRunner.class)
public class BeamReceiverTest {

    private static Intent send(String action, String extra, String value) {
        Application app = DeviceHarness.app();
        ShadowApplication shadow = Shadows.shadowOf(app);
        shadow.clearNextStartedActivities();
        Intent intent = new Intent(app, BeamReceiver.class).setAction(action).putExtra(extra, value);
        if (action.endsWith("start.im")) {
            intent.putExtra("com.meldevo.beam.text", "hi from an app");
        }
        app.sendBroadcast(intent);
        DeviceHarness.waitFor(() -> true, 0);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void actionsOpenTheirScreensAndShutdownDisconnects() throws Exception {
        // The app runs (as after its launcher): BeamApp.init binds the service, which signs in.
        BeamApp app = (BeamApp) DeviceHarness.app();
        app.init();
        DeviceHarness.startServiceReady();
        assertTrue(DeviceHarness.waitFor(app::isOblafenServiceConnected, 10000));

        Intent chat = send("com.meldevo.beam.start.im", "com.meldevo.beam.phone.number", "+447700900456");
        assertNotNull("start.im opens a screen", chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Uri uri = chat.getParcelableExtra("EXTRA_URI");
        assertTrue(uri.getUriString(), uri.getUriString().contains("+447700900456"));
        // The text given with start.im went out as a chat message: a row in the chat history.
        try (Cursor rows = app.getContentResolver().query(
                android.net.Uri.parse("content://com.meldevo.beam2.history.content/history"),
                new String[]{"remote_uri"}, "content=?", new String[]{"hi from an app"}, null)) {
            assertTrue("the message is in the history", rows != null && rows.moveToFirst());
            assertTrue(rows.getString(0).contains("+447700900456"));
        }

        Intent sipChat = send("com.meldevo.beam.start.im", "com.meldevo.beam.sip.phone.number",
                "sip:+447700900789@localhost");
        assertEquals(ChatActivity.class.getName(), sipChat.getComponent().getClassName());
        assertEquals("sip:+447700900789@localhost", ((Uri) sipChat.getParcelableExtra("EXTRA_URI")).getUriString());

        Intent transfer = send("com.meldevo.beam.image.share", "com.meldevo.beam.phone.number", "+447700900456");
        assertEquals(FileTransferActivity.class.getName(), transfer.getComponent().getClassName());
        ArrayList<Uri> to = transfer.getParcelableArrayListExtra("EXTRA_REMOTE_URI");
        assertTrue(to.get(0).getUriString().contains("+447700900456"));
        assertTrue(transfer.getBooleanExtra("IMAGE_SHARE", false));

        // video.call starts the call from the screen in front.
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityTracker.setCurrentActivity(front, new Handler(Looper.getMainLooper()));
        Intent video = send("com.meldevo.beam.video.call", "com.meldevo.beam.phone.number", "+447700900456");
        assertNotNull("video.call opens a screen", video);
        assertEquals(VideoCallActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getBooleanExtra("EXTRA_CREATE_SESSION", false));

        // Another app's "send SMS" (SENDTO smsto:) picks Beam: SmsActivity opens the chat.
        Shadows.shadowOf(DeviceHarness.app()).clearNextStartedActivities();
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class, new Intent(Intent.ACTION_SENDTO,
                android.net.Uri.parse("smsto:%2B447700900456"))).setup().get();
        Intent smsChat = Shadows.shadowOf(sms).getNextStartedActivity();
        assertNotNull("SENDTO opens a screen", smsChat);
        assertEquals(ChatActivity.class.getName(), smsChat.getComponent().getClassName());
        assertTrue(((Uri) smsChat.getParcelableExtra("EXTRA_URI")).getUriString().contains("447700900456"));
        assertTrue(sms.isFinishing());

        // shutdown: the app lets go of the service.
        send("com.meldevo.beam.shutdown", "unused", null);
        assertNull(BeamApp.getInstance());
        assertFalse(app.isOblafenServiceConnected());
    }
}
