package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.preference.Preference;
import android.widget.ListView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;

import oblafen.Uri;
import oblafen.history.GroupChatContract;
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

        SettingsChatFileShareActivity settings = Robolectric.buildActivity(SettingsChatFileShareActivity.class).setup().get();
        tapRow(settings, SettingsChatFileShareActivity.oldChatMessageKey);
        tapRow(settings, SettingsChatFileShareActivity.chatMessageLimitKey);
        ListView limits = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        limits.performItemClick(null, 0, limits.getAdapter().getItemId(0)); // 100
        ShadowLooper.idleMainLooper();

        // A group chat started from the conversation list.
        Activity host = Robolectric.buildActivity(HomeActivityPager.class,
                HomeActivityPager.createTabIntent(DeviceHarness.app(), PagerTab.PagerTabType.TAB_HISTORY)).setup().get();
        ChatActivity.showGroupChatWithSubject(host, new ArrayList<Uri>(Arrays.asList(
                new Uri(ZOE), new Uri("tel:+447700900202"))), "Long talk", 2);
        Robolectric.buildActivity(ChatActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();
        String[] session = new String[1];
        assertTrue("the group chat is created", DeviceHarness.waitFor(() -> {
            try (Cursor c = DeviceHarness.app().getContentResolver().query(GroupChatContract.CONTENT_URI,
                    new String[] { "group_session_id" }, "subject=?", new String[] { "Long talk" }, null)) {
                session[0] = c.moveToFirst() ? c.getString(0) : null;
                return session[0] != null;
            }
        }, 10000));

        for (int i = 0; i <= 100; i++) {
            receive(session[0], "group-in-" + i, "note " + i);
        }
        assertTrue("the last message arrives", DeviceHarness.waitFor(() -> rows(session[0], "note 100") == 1, 10000));
        DeviceHarness.waitFor(() -> false, 500);
        assertEquals("all 101 are kept", 101, rows(session[0], "note %"));
    }

    /** A tap on the settings row with that key. */
    private static void tapRow(SettingsChatFileShareActivity settings, String key) {
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** A message that a member sends to the group: the stack's own callback. */
    private static void receive(String session, String id, String text) {
        ReflectionHelpers.callInstanceMethod(ServiceLocator.getClient().getService("groupchat"), "onGroupMessage",
                ClassParameter.from(String.class, session),
                ClassParameter.from(String.class, ZOE),
                ClassParameter.from(String.class, "Zoe"),
                ClassParameter.from(String.class, "text/plain"),
                ClassParameter.from(String.class, text),
                ClassParameter.from(String.class, id),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(long.class, System.currentTimeMillis()));
    }

    /** The group's messages in the history whose text is like that. */
    private static int rows(String session, String content) {
        try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                "content2=? AND content LIKE ?", new String[] { session, content }, null)) {
            return c.getCount();
        }
    }
}
