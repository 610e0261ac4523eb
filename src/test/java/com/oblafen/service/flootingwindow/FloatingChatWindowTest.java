package com.oblafen.service.flootingwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

/**
 * The floating chat head: showing a history entry starts FloatingChatWindow, whose StandOutWindow
 * base adds the window over other apps through the WindowManager; tapping it opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingChatWindowTest {

    @Test
    public void showingAnEntryAddsTheChatHeadWindow() {
        HistoryEntry entry = new HistoryEntry();
        entry.remoteUri = "sip:+447700900456@localhost";
        entry.remoteDisplayName = "Bob";
        entry.content = "hello from Bob";
        FloatingChatWindow.showHistoryEntry(DeviceHarness.app(), entry);

        // Robolectric records startService; the test runs the started service as the system would
        Intent started = Shadows.shadowOf(DeviceHarness.app()).getNextStartedService();
        assertNotNull(started);
        assertEquals(FloatingChatWindow.class.getName(), started.getComponent().getClassName());
        FloatingChatWindow service = Robolectric.buildService(FloatingChatWindow.class, started)
                .create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();

        WindowState window = service.getWindow(4);
        assertNotNull("window 4 is not shown", window);
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertTrue("the window was not added to the WindowManager", views.contains(window));
        assertTrue(service.hasFlag(4));
        TextView message = window.findViewById(R.id.floating_msg);
        assertEquals("hello from Bob", message.getText().toString());

        // Tapping the head opens Bob's chat in a task of its own (the service has none)
        message.performClick();
        Intent chat = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("sip:+447700900456@localhost", ((Uri) chat.getParcelableExtra("EXTRA_URI")).getUriString());

        // A group message's head opens the group's chat
        HistoryEntry group = new HistoryEntry();
        group.type = HistoryEntry.TYPE_9;
        group.remoteUri = "sip:+447700900456@localhost";
        group.content = "hello all";
        group.content2 = "group-session-1";
        FloatingChatWindow.showHistoryEntry(DeviceHarness.app(), group);
        service.onStartCommand(Shadows.shadowOf(DeviceHarness.app()).getNextStartedService(), 0, 2);
        ShadowLooper.idleMainLooper();
        message.performClick();
        chat = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("group-session-1", chat.getStringExtra("EXTRA_SESSION_URI"));
    }
}
