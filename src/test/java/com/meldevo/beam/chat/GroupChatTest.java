package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblafen.chat.RcsGroupChatParticipant;
import oblafen.chat.RcsGroupChatService;
import oblafen.history.GroupChatContract;
import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;

/**
 * Group chat: two contacts picked on the rows of the chats tab's new-group picker, with a subject,
 * open a chat screen that creates the group chat; the typed text is sent to it and lands in the
 * history under the group's session.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @Test
    public void createsGroupWithSubjectAndSends() throws Exception {
        String[] session = new String[1];
        ChatActivity chat = openGroup("Friday plans", session);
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

    /**
     * Opens a group chat as a user does: two contacts picked on the rows of the chats tab's
     * new-group picker, a subject, OK; returns the chat and puts the group's session in session[0].
     */
    private static ChatActivity openGroup(String subject, String[] session) throws Exception {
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
        ((EditText) picker.findViewById(R.id.contact_picker_subject)).setText(subject);
        picker.findViewById(R.id.bottom_bar_ok_button).performClick();
        Intent opened = DeviceHarness.startedActivity(home, ChatActivity.class);
        assertNotNull("OK opens the group's chat", opened);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        session[0] = createdSession(subject);
        return chat;
    }

    /** The session of the group chat created with that subject, once it is stored. */
    public static String createdSession(String subject) {
        String[] session = new String[1];
        assertTrue("the group chat is created with its subject", DeviceHarness.waitFor(() -> {
            try (Cursor c = DeviceHarness.app().getContentResolver().query(GroupChatContract.CONTENT_URI,
                    new String[] { "group_session_id" }, "subject=?", new String[] { subject }, null)) {
                session[0] = c.moveToFirst() ? c.getString(0) : null;
                return session[0] != null;
            }
        }, 10000));
        return session[0];
    }

    /** A message that Zoe, a member, sends to the group: the stack's own callback. */
    public static void receiveFromZoe(String session, String id, String text) {
        ReflectionHelpers.callInstanceMethod(ServiceLocator.getClient().getService("groupchat"), "onGroupMessage",
                ClassParameter.from(String.class, session), ClassParameter.from(String.class, "tel:+447700900201"),
                ClassParameter.from(String.class, "Zoe"), ClassParameter.from(String.class, "text/plain"),
                ClassParameter.from(String.class, text), ClassParameter.from(String.class, id),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(long.class, System.currentTimeMillis()));
    }

    @Test
    public void messagesFromAMemberShowAtOnceInTimeOrderAsTheMembers() throws Exception {
        String[] session = new String[1];
        ChatActivity chat = openGroup("Long talk", session);
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        for (int i = 0; i < 3; i++) {
            receiveFromZoe(session[0], "g-" + i, "note " + i);
        }
        assertTrue("the three messages show in the open chat at once " + rows(list),
                DeviceHarness.waitFor(() -> rows(list).equals(Arrays.asList("welcome", "note 0", "note 1", "note 2")), 5000));
        // Each of Zoe's rows stands on the left, after her avatar's place, as her first one does.
        for (int i = 1; i <= 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, 480, row.getMeasuredHeight());
            assertTrue("note " + (i - 1) + " stands as Zoe's, on the left",
                    row.findViewById(R.id.biggest_container).getLeft() < 240);
        }

        // A message sent after them comes last; the reload that follows keeps one welcome, in order.
        chat.bottomBarView.messageInput.setText("hi all");
        chat.bottomBarView.inputBar.getChildAt(chat.bottomBarView.inputBar.getChildCount() - 1).performClick();
        // The sent row comes in through a post once the stack has stored it (AppendEntryTask).
        DeviceHarness.waitFor(() -> rows(list).contains("hi all"), 5000);
        assertEquals(Arrays.asList("welcome", "note 0", "note 1", "note 2", "hi all"), rows(list));
    }

    /** The list's rows as texts: the group's welcome as "welcome", a message as its text. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            HistoryEntry e = (HistoryEntry) list.getAdapter().getItem(i);
            texts.add(e.type == HistoryEntry.TYPE_14 ? "welcome" : e.content);
        }
        return texts;
    }
}
