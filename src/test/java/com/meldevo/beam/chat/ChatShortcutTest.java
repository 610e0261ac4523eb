package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;

/**
 * Launcher shortcuts: the shortcut that the app installs for a contact (SEND_CHAT_MESSAGE with
 * the number) opens that contact's chat with its history, on a cold start too (before the app has
 * joined the service); the one for a group chat
 * (SEND_GROUP_CHAT_MESSAGE with the session) opens that group's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatShortcutTest {

    @Test
    public void shortcutsOpenTheContactsAndTheGroupsChat() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage("tel:+447700900333", "earlier text");
        String session = ((RcsGroupChatService) ServiceLocator.getClient().getService("groupchat"))
                .createGroupChat(new String[] { "tel:+447700900401", "tel:+447700900402" }, "Book club", null);
        Contact carol = new Contact();
        carol.displayName = "Carol";
        // The contact card makes the shortcut in a started app, whose start (NotificationsHelper)
        // set the avatar sizes that the shortcut's icon is scaled to.
        android.content.res.Resources res = DeviceHarness.app().getResources();
        ActivityTracker.setAvatarSizes(
                new int[] { (int) res.getDimension(R.dimen.avatar_small_w), (int) res.getDimension(R.dimen.avatar_medium_w),
                        (int) res.getDimension(R.dimen.avatar_big_w), (int) res.getDimension(R.dimen.avatar_huge_w) },
                new int[] { (int) res.getDimension(R.dimen.avatar_small_h), (int) res.getDimension(R.dimen.avatar_medium_h),
                        (int) res.getDimension(R.dimen.avatar_big_h), (int) res.getDimension(R.dimen.avatar_huge_h) });
        ActivityTracker.addSingleChatShortcut(DeviceHarness.app(), carol, "+447700900333");
        // A cold start: the shortcut opens the chat before the app's side has joined the service
        // (the number then reads as "phone:"); the chat joins it and resolves the number again.
        ChatActivity cold = Robolectric.buildActivity(ChatActivity.class, installedShortcut()).setup().get();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));
        assertShowsHistory(cold);

        // Once joined, the number resolves as the chat opens.
        assertShowsHistory(Robolectric.buildActivity(ChatActivity.class, installedShortcut()).setup().get());

        ActivityTracker.addGroupChatShortcut(DeviceHarness.app(), session, "Book club");
        ChatActivity group = Robolectric.buildActivity(ChatActivity.class, installedShortcut()).setup().get();
        // The bar shows the subject once the stack has the group connected: at the chat's start or
        // through the refresh posted after its history loads or the session connects.
        DeviceHarness.waitFor(() -> "Book club".equals(statusLine(group)), 5000);
        assertTrue("the group's chat opens", group.isGroupChat() && !group.isFinishing());
        assertEquals("Book club", statusLine(group));
    }

    private static void assertShowsHistory(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        assertTrue("the contact's chat shows its history", DeviceHarness.waitFor(
                () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                        && String.valueOf(list.getAdapter().getItem(0)).contains("earlier text"), 5000));
        assertEquals("tel:+447700900333", chat.getRemoteUri().getUri());
    }

    /** The text of the group's status line in the chat's top bar. */
    private static String statusLine(ChatActivity chat) {
        return ((TextView) chat.findViewById(R.id.group_chat_status_line)).getText().toString();
    }

    /** The intent in the last INSTALL_SHORTCUT broadcast: what the launcher starts. */
    private static Intent installedShortcut() {
        List<Intent> sent = Shadows.shadowOf(DeviceHarness.app()).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        return install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }
}
