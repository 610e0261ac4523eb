package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.chat.ChatMessageLimitTest;
import com.meldevo.beam.chat.GroupChatTest;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

import oblafen.Uri;
import oblafen.history.HistoryContract;

/**
 * Settings > Chats and files: with "Delete the oldest messages of a long chat" off and 100
 * messages kept in each chat, a group chat that receives 101 messages keeps all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatOldMessagesTest {

    private static final String ZOE = "tel:+447700900201";

    @Test
    public void groupChatKeepsItsOldestMessageWithDeletionOff() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ChatMessageLimitTest.keepHundredMessagesWithDeletionOff();

        // A group chat started from the conversation list.
        Activity host = Robolectric.buildActivity(HomeActivityPager.class,
                HomeActivityPager.createTabIntent(DeviceHarness.app(), PagerTab.PagerTabType.TAB_HISTORY)).setup().get();
        ChatActivity.showGroupChatWithSubject(host, new ArrayList<Uri>(Arrays.asList(
                new Uri(ZOE), new Uri("tel:+447700900202"))), "Long talk", 2);
        Robolectric.buildActivity(ChatActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();
        String session = GroupChatTest.createdSession("Long talk");

        for (int i = 0; i <= 100; i++) {
            GroupChatTest.receiveFromZoe(session, "group-in-" + i, "note " + i);
        }
        assertTrue("the last message arrives", DeviceHarness.waitFor(() -> rows(session, "note 100") == 1, 10000));
        DeviceHarness.waitFor(() -> false, 500);
        assertEquals("all 101 are kept", 101, rows(session, "note %"));
    }

    /** The group's messages in the history whose text is like that. */
    private static int rows(String session, String content) {
        try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                "content2=? AND content LIKE ?", new String[] { session, content }, null)) {
            return c.getCount();
        }
    }
}
