package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ChatHistoryScreen;
import com.meldevo.beam.ContactPickerActivity;
import com.meldevo.beam.GroupChatMembersFragment;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.contacts.ContactEditTest;
import com.meldevo.beam.contacts.ContactPickerTest;
import com.meldevo.beam.contacts.ContactsTabTest;
import com.meldevo.beam.database.MuteNotificationDatabase;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.controllers.Contact;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.chat.RcsGroupChatService;
import oblafen.history.GroupChatContract;
import oblafen.history.HistoryHandler;

/**
 * Group chat management from the members overlay (GroupChatMembersFragment) of an open group
 * chat: add a participant picked on the picker's rows, rename, leave, mute. The service starts
 * once for the class (the stack's singletons outlive each test); each test creates its own group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupManagementTest {

    private ActivityController<ChatActivity> chatScreen;
    private ChatActivity chat;
    private String session;
    private View members;

    /** Creates a group chat with this subject from the conversation list, opens it and its members overlay. */
    private void openMembers(String subject) throws Exception {
        if (ServiceLocator.getClient() == null || ServiceLocator.getClient().getConnectionState() != 256) {
            DeviceHarness.startServiceReady();
        }
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));
        Activity host = Robolectric.buildActivity(HomeActivityPager.class,
                HomeActivityPager.createTabIntent(DeviceHarness.app(), PagerTab.PagerTabType.TAB_HISTORY)).setup().get();
        // The stack rewrites the group's row with its own subject when it reports the session
        // connected (README "Known gaps"): the test goes on once that report is handled.
        Set<String> connected = Collections.synchronizedSet(new HashSet<String>());
        RcsGroupChatListener reports = new RcsGroupChatListener() {
            @Override public void onConnectivityChange(String chatId, int state) {
                if (state == 2) {
                    connected.add(chatId);
                }
            }
            @Override public void onNewGroupChat(String chatId, String initiator, String[] participants, int state) { }
            @Override public void onGroupMessage(String chatId, String msgId, String from, String content, String contentType, int type) { }
            @Override public void onParticipantChange(String chatId, String participant, int state, int reason) { }
            @Override public void onComposing(String chatId, String[] composingUris) { }
            @Override public void onChatMessageFailed(String msgId, String to, int errorCode) { }
            @Override public void onChatMessageSucceeded(String msgId, String to) { }
        };
        groupChats().addGroupChatListener(reports);
        ChatActivity.showGroupChatWithSubject(host, new ArrayList<Uri>(Arrays.asList(
                new Uri("tel:+447700900201"), new Uri("tel:+447700900202"))), subject, 2);
        chatScreen = Robolectric.buildActivity(ChatActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();
        chat = chatScreen.get();
        assertTrue("the group chat is created", DeviceHarness.waitFor(() -> {
            try (Cursor c = query("subject=?", subject)) {
                session = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("group_session_id")) : null;
                return session != null;
            }
        }, 10000));
        assertTrue("the stack reports the group connected", DeviceHarness.waitFor(() -> connected.contains(session), 5000));
        groupChats().removeGroupChatListener(reports);
        chat.findViewById(R.id.show_group_chat_memebers_btn).performClick();
        assertTrue("the members overlay opens", membersOverlayShows(chat));
    }

    /** Whether the members overlay opens over the chat; it is kept as members. */
    private boolean membersOverlayShows(ChatActivity chat) {
        return DeviceHarness.waitFor(() -> {
            for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
                if (f instanceof GroupChatMembersFragment && f.isResumed()) {
                    members = f.getView();
                    return true;
                }
            }
            return false;
        }, 5000);
    }

    private static Cursor query(String selection, String arg) {
        return DeviceHarness.app().getContentResolver().query(GroupChatContract.CONTENT_URI, null, selection,
                new String[] { arg }, null);
    }

    private static RcsGroupChatService groupChats() {
        return (RcsGroupChatService) ServiceLocator.getClient().getService("groupchat");
    }

    private RcsGroupChatInfo stackInfo() {
        return groupChats().getGroupChatInfo(session);
    }

    /** Whether the members list has a row of that uri or (a contact's) name. */
    private boolean listed(String uri) {
        ListAdapter rows = ((ListView) members.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            Contact member = (Contact) rows.getItem(i);
            if (uri.equals(String.valueOf(member.uri)) || uri.equals(member.displayName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addedParticipantJoinsAndIsListed() throws Exception {
        // A contact whose card has asked the network about the number: the picker lists it.
        DeviceContacts.install();
        DeviceContacts.add("Ann Lee", "+447700900203");
        ContactsTabTest.openAndCloseCard(ContactEditTest.openTab("Ann Lee"), "Ann Lee");
        openMembers("Add test");
        members.findViewById(R.id.chat_add_participant_button).performClick();
        Intent picker = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertNotNull(picker);
        ContactPickerActivity pickerScreen = Robolectric.buildActivity(ContactPickerActivity.class, picker).setup().get();
        ContactPickerTest.click(pickerScreen, "Ann Lee");
        pickerScreen.findViewById(R.id.bottom_bar_ok_button).performClick();
        Shadows.shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, Shadows.shadowOf(pickerScreen).getResultIntent());

        assertTrue("the stack adds the participant", DeviceHarness.waitFor(() -> {
            for (RcsGroupChatParticipant p : stackInfo().getParticipants()) {
                if ("tel:+447700900203".equals(p.uri)) {
                    return true;
                }
            }
            return false;
        }, 5000));
        assertTrue("the members list shows the participant", DeviceHarness.waitFor(() -> listed("Ann Lee"), 5000));
        assertTrue(listed("tel:+447700900201"));
    }

    @Test
    public void renamedSubjectIsStoredAndShown() throws Exception {
        openMembers("Old name");
        members.findViewById(R.id.group_name_edit).performClick();
        ((EditText) members.findViewById(R.id.contact_picker_subject)).setText("New name");
        members.findViewById(R.id.contact_picker_subject_save).performClick();
        DeviceHarness.waitFor(() -> false, 300);

        try (Cursor c = query("group_session_id=?", session)) {
            assertTrue(c.moveToFirst());
            assertEquals("New name", c.getString(c.getColumnIndexOrThrow("subject")));
        }
        assertEquals("New name", ((TextView) chat.findViewById(R.id.group_chat_status_line)).getText().toString());
        assertEquals("New name", ((TextView) members.findViewById(R.id.group_chat_name)).getText().toString());
    }

    @Test
    public void leftGroupIsEndedAsDeparted() throws Exception {
        openMembers("Leave test");
        // Back closes the overlay; a message goes to the group before the user leaves it.
        chat.onBackPressed();
        assertTrue(DeviceHarness.waitFor(() -> chat.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof GroupChatMembersFragment), 5000));
        chat.bottomBarView.messageInput.setText("see you");
        DeviceHarness.tap(chat.bottomBarView.inputBar.getChildAt(chat.bottomBarView.inputBar.getChildCount() - 1));
        // The sent message shows in the chat before the user leaves (AppendEntryTask, posted once
        // the stack has stored it).
        DeviceHarness.waitFor(() -> DeviceHarness.listed(chat, e -> "see you".equals(e.content)), 5000);
        DeviceHarness.tap(chat.findViewById(R.id.show_group_chat_memebers_btn));
        assertTrue(membersOverlayShows(chat));
        members.findViewById(R.id.leave_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the history marks the group departed", DeviceHarness.waitFor(() -> {
            try (Cursor c = query("group_session_id=?", session)) {
                return c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow("state")) == 1
                        && "departed".equals(c.getString(c.getColumnIndexOrThrow("end_reason")));
            }
        }, 5000));
        assertEquals("the stack's session is left", 3, stackInfo().connectivityState);
        assertFalse(Arrays.asList(((RcsGroupChatService) ServiceLocator.getClient().getService("groupchat"))
                .getAllGroupChats()).contains(session));

        // The chats tab keeps the left group: its row opens the chat, which stays open with the
        // group's messages.
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        ListView list = DeviceHarness.page(home, ChatHistoryScreen.class).getListView();
        assertTrue("the chats tab lists the left group", DeviceHarness.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return DeviceHarness.findText(list, "Leave test") != null;
        }, 5000));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (DeviceHarness.findText(list.getChildAt(i), "Leave test") != null) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        ChatActivity left = Robolectric.buildActivity(ChatActivity.class,
                DeviceHarness.startedActivity(home, ChatActivity.class)).setup().get();
        ListView messages = left.findViewById(android.R.id.list);
        assertTrue("the left group's chat shows its messages", DeviceHarness.waitFor(() -> {
            messages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
            messages.layout(0, 0, 480, 700);
            return DeviceHarness.findText(messages, "see you") != null;
        }, 5000));
        assertFalse("the chat stays open", left.isFinishing());
    }

    /**
     * The group deleted from the chats tab (its row's Delete: DeleteEntryClickListener) while its
     * members overlay is still open: back on the chat, the overlay no longer offers leaving or
     * adding, each time the user comes back.
     */
    @Test
    public void deletedGroupNoLongerOffersLeaveOrAdd() throws Exception {
        openMembers("Delete test");
        HistoryHandler.deleteAllConversationHistory(DeviceHarness.app().getContentResolver(), session);
        try (Cursor c = query("group_session_id=?", session)) {
            assertFalse("the group's row is deleted", c.moveToFirst());
        }
        for (int back = 0; back < 2; back++) {
            chatScreen.pause().stop().restart().resume();
            assertTrue("the overlay offers neither leaving nor adding", DeviceHarness.waitFor(() ->
                    members.findViewById(R.id.leave_group_chat_btn).getVisibility() == View.GONE
                            && members.findViewById(R.id.chat_add_participant_button).getVisibility() == View.GONE, 5000));
        }
    }

    @Test
    public void muteIsStoredAndUnmuteRemovesIt() throws Exception {
        openMembers("Mute test");
        MuteNotificationDatabase mutes = MuteNotificationDatabase.getInstance();
        members.findViewById(R.id.group_chat_notif_message_received).performClick();
        assertTrue(mutes.isConversationMuted(session));
        assertEquals(MuteNotificationDatabase.MUTE_FOREVER, mutes.getMuteNotification(session));

        members.findViewById(R.id.group_chat_notif_message_received).performClick();
        assertFalse(mutes.isConversationMuted(session));
        assertEquals(MuteNotificationDatabase.DEFAULT_END_MUTE, mutes.getMuteNotification(session));
    }
}
