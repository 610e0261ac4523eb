package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.beam.contacts.ContactEditTest;
import com.meldevo.beam.contacts.ContactPickerTest;
import com.meldevo.beam.contacts.ContactsTabTest;
import com.meldevo.beam.start.HomeActionsTest;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblafen.chat.RcsGroupChatParticipant;
import oblafen.chat.RcsGroupChatService;
import oblafen.history.GroupChatContract;
import oblafen.history.HistoryContract;

/**
 * Group chat: two contacts picked on the rows of the chats tab's new-group picker, with a subject,
 * open a chat screen that creates the group chat; the typed text is sent to it and lands in the
 * history under the group's session.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @Test
    public void createsGroupWithSubjectAndSends() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900201");
        DeviceContacts.add("Max Hart", "+447700900202");
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each contact's card has asked the network about the contact's number: the picker lists
        // the contacts that can chat.
        HomeActivityPager contacts = ContactEditTest.openTab("Zoe Quinn", "Max Hart");
        ContactsTabTest.openAndCloseCard(contacts, "Zoe Quinn");
        ContactsTabTest.openAndCloseCard(contacts, "Max Hart");

        // The chats tab's new-group button opens the picker: two rows tapped, a subject, OK.
        HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class,
                HomeActivityPager.createTabIntent(DeviceHarness.app(), PagerTab.PagerTabType.TAB_HISTORY)).setup().get();
        assertTrue(DeviceHarness.waitFor(() -> home.findViewById(R.id.chat_history_screen_fab_group_chat) != null, 3000));
        assertTrue(HomeActionsTest.openMenu(home));
        home.findViewById(R.id.chat_history_screen_fab_group_chat).performClick();
        ContactPickerTest.click(home, "Zoe Quinn");
        ContactPickerTest.click(home, "Max Hart");
        View picker = ContactPickerTest.picker(home).getView();
        ((EditText) picker.findViewById(R.id.contact_picker_subject)).setText("Friday plans");
        picker.findViewById(R.id.bottom_bar_ok_button).performClick();
        Intent opened = DeviceHarness.startedActivity(home, ChatActivity.class);
        assertNotNull("OK opens the group's chat", opened);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        String[] session = new String[1];
        assertTrue("the group chat is created with its subject", DeviceHarness.waitFor(() -> {
            try (Cursor c = DeviceHarness.app().getContentResolver().query(GroupChatContract.CONTENT_URI,
                    new String[] { "group_session_id" }, "subject=?", new String[] { "Friday plans" }, null)) {
                session[0] = c.moveToFirst() ? c.getString(0) : null;
                return session[0] != null;
            }
        }, 10000));
        List<String> members = new ArrayList<>();
        for (RcsGroupChatParticipant p : ((RcsGroupChatService) ServiceLocator.getClient().getService("groupchat"))
                .getGroupChatInfo(session[0]).getParticipants()) {
            members.add(p.uri);
        }
        assertTrue("the two picked contacts are its members " + members,
                members.containsAll(Arrays.asList("tel:+447700900201", "tel:+447700900202")));

        chat.bottomBarView.messageInput.setText("hi all");
        chat.bottomBarView.inputBar.getChildAt(chat.bottomBarView.inputBar.getChildCount() - 1).performClick();
        assertTrue("the message is in the group's history", DeviceHarness.waitFor(() -> {
            try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                    "content2=? AND content=? AND direction=1", new String[] { session[0], "hi all" }, null)) {
                return c.getCount() == 1;
            }
        }, 10000));
        assertEquals("", chat.bottomBarView.messageInput.getText().toString());
    }
}
