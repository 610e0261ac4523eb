package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

import oblafen.Uri;
import oblafen.history.GroupChatContract;
import oblafen.history.HistoryContract;

/**
 * Group chat: the participants picked with a subject (the conversation list's new-group result,
 * action 2) open a chat screen that creates the group chat; the typed text is sent to it and
 * lands in the history under the group's session.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @Test
    public void createsGroupWithSubjectAndSends() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<Uri> picked = new ArrayList<Uri>(Arrays.asList(
                new Uri("tel:+447700900201"), new Uri("tel:+447700900202")));
        // The conversation list, connected to the service (the launcher first goes to sign-in),
        // takes the picker's result.
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));
        Activity host = Robolectric.buildActivity(HomeActivityPager.class,
                HomeActivityPager.createTabIntent(DeviceHarness.app(), PagerTab.PagerTabType.TAB_HISTORY)).setup().get();
        ChatActivity.showGroupChatWithSubject(host, picked, "Friday plans", 2);
        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        String[] session = new String[1];
        assertTrue("the group chat is created with its subject", DeviceHarness.waitFor(() -> {
            try (Cursor c = DeviceHarness.app().getContentResolver().query(GroupChatContract.CONTENT_URI,
                    new String[] { "group_session_id" }, "subject=?", new String[] { "Friday plans" }, null)) {
                session[0] = c.moveToFirst() ? c.getString(0) : null;
                return session[0] != null;
            }
        }, 10000));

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
