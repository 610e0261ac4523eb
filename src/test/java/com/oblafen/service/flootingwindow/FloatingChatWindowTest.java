package com.oblafen.service.flootingwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.beam.settings.SettingsHubTest;
import com.meldevo.beam.shell.OblafenReceiverTest;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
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

    private ServiceController<FloatingChatWindow> head;

    /** The system stops the head's service after each test; its window closes (windows are cached statically). */
    @After
    public void stopHead() {
        if (head != null) {
            head.destroy();
            ShadowLooper.idleMainLooper();
        }
    }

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
        head = Robolectric.buildService(FloatingChatWindow.class, started).create().startCommand(0, 1);
        FloatingChatWindow service = head.get();
        ShadowLooper.idleMainLooper();

        WindowState window = service.getWindow(4);
        assertNotNull("window 4 is not shown", window);
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertTrue("the window was not added to the WindowManager", views.contains(window));
        assertTrue(service.isShowing(4));
        TextView message = window.findViewById(R.id.floating_msg);
        assertEquals("hello from Bob", message.getText().toString());

        // Tapping the head opens Bob's chat in a task of its own (the service has none)
        DeviceHarness.tap(message);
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
        DeviceHarness.tap(message);
        chat = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("group-session-1", chat.getStringExtra("EXTRA_SESSION_URI"));
    }

    /** A touch outside the head takes its focus and closes it; the next message shows it again. */
    @Test
    public void headClosedByATouchOutsideShowsTheNextMessage() {
        HistoryEntry entry = new HistoryEntry();
        entry.remoteUri = "sip:+447700900456@localhost";
        entry.content = "hello from Bob";
        FloatingChatWindow.showHistoryEntry(DeviceHarness.app(), entry);
        head = Robolectric.buildService(FloatingChatWindow.class,
                Shadows.shadowOf(DeviceHarness.app()).getNextStartedService()).create().startCommand(0, 1);
        FloatingChatWindow service = head.get();
        ShadowLooper.idleMainLooper();
        WindowState window = service.getWindow(4);
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 900, 900, 0));
        ShadowLooper.idleMainLooper();
        assertFalse("the head closes", service.isShowing(4));

        entry.content = "are you there?";
        FloatingChatWindow.showHistoryEntry(DeviceHarness.app(), entry);
        service.onStartCommand(Shadows.shadowOf(DeviceHarness.app()).getNextStartedService(), 0, 2);
        ShadowLooper.idleMainLooper();
        assertTrue("the head shows again", service.isShowing(4));
        TextView message = service.getWindow(4).findViewById(R.id.floating_msg);
        assertEquals("are you there?", message.getText().toString());
    }

    /**
     * Settings > Chat file transfer > Chat floating window (off until ticked), then the user leaves
     * the app: a chat message that arrives shows in the head.
     */
    @Test
    public void headTurnedOnInSettingsShowsAnIncomingMessage() throws Exception {
        DeviceHarness.startServiceReady();
        ShadowSettings.setCanDrawOverlays(true); // the user let Beam draw over other apps
        SettingsHubTest.tapRow(SettingsHubTest.openHub(), "SETTING_CHAT_FILE_TRANSFER_KEY");
        ActivityController<SettingsChatFileShareActivity> settings = Robolectric.buildActivity(
                SettingsChatFileShareActivity.class, SettingsHubTest.opened(SettingsChatFileShareActivity.class)).setup();
        CheckBoxPreference box = (CheckBoxPreference) settings.get().findPreference("SETTING_CHAT_FLOATING_WINDOW_KEY");
        assertFalse(box.isChecked());
        SettingsHubTest.tapRow(settings.get().getPreferenceScreen(), "SETTING_CHAT_FLOATING_WINDOW_KEY");
        assertTrue(box.isChecked());
        settings.pause().stop();

        OblafenReceiverTest.sendIncoming(HistoryEntry.TYPE_0, "lunch at one?", null);
        Intent[] started = new Intent[1];
        assertTrue("the head is asked for", DeviceHarness.waitFor(() -> {
            Intent i;
            while ((i = Shadows.shadowOf(DeviceHarness.app()).getNextStartedService()) != null) {
                if (i.getComponent() != null && FloatingChatWindow.class.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        }, 15000));
        head = Robolectric.buildService(FloatingChatWindow.class, started[0]).create().startCommand(0, 1);
        WindowState window = head.get().getWindow(4);
        ShadowLooper.idleMainLooper();
        View avatar = window.findViewById(R.id.floating_avatar_area);
        TextView message = window.findViewById(R.id.floating_msg);
        assertTrue(avatar.isShown() && avatar.getHeight() > 0);
        assertTrue(message.isShown() && message.getHeight() > 0);
        assertEquals("lunch at one?", message.getText().toString());
    }

}
