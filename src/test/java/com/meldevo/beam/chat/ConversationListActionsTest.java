package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.ChatHistoryScreen;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.models.ChatHistoryListItem;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryContract;

/**
 * Conversation list behind the licence check: a chat with unread incoming messages shows their
 * count on its row (a chat with none shows no badge); "Delete all" from the top bar's menu,
 * confirmed, empties the history and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListActionsTest {

    private static final String BOB = "tel:+447700900111";
    private static final String ANN = "tel:+447700900222";

    @Test
    public void unreadCountShownAndDeleteAllEmptiesTheList() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((RcsMessagingService) ServiceLocator.getClient().getService("chat")).sendMessage(ANN, "hi Ann");
        receive("msg-in-1", BOB, "one");
        receive("msg-in-2", BOB, "two");
        assertTrue(DeviceHarness.waitFor(() -> rows() == 3, 5000));

        // The launcher first opened before the app's side is connected goes to sign-in; once
        // connected, the history tab is opened again.
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        ChatHistoryScreen[] screen = new ChatHistoryScreen[1];
        assertTrue("the history tab lists the chats", DeviceHarness.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChatHistoryScreen) {
                    screen[0] = (ChatHistoryScreen) f;
                }
            }
            return screen[0] != null && screen[0].getView() != null && screen[0].getListView().getAdapter() != null
                    && screen[0].getListView().getAdapter().getCount() > 2;
        }, 10000));

        ListView list = screen[0].getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals("Bob's two unread messages", "2", badge(list, BOB));
        assertEquals("Ann's chat has nothing unread", null, badge(list, ANN));

        home.findViewById(R.id.top_bar_three_dots_btn).performClick();
        ListView menu = (ListView) Shadows.shadowOf(DeviceHarness.app()).getLatestPopupWindow().getContentView();
        String deleteAll = "{title=" + home.getString(R.string.chat_history_option_menu_del_all_msg) + "}";
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (deleteAll.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(null, i, i);
            }
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("delete all empties the history", DeviceHarness.waitFor(() -> rows() == 0, 5000));
        assertTrue("and the list", DeviceHarness.waitFor(() -> list.getAdapter().getCount() == 0, 5000));
    }

    /** A message that the network delivers: the stack's own callback. */
    static void receive(String id, String from, String text) {
        ReflectionHelpers.callInstanceMethod(ServiceLocator.getClient().getService("chat"), "onInstantMessageReceived",
                ClassParameter.from(String.class, id),
                ClassParameter.from(String.class, from),
                ClassParameter.from(String.class, "Bob"),
                ClassParameter.from(byte[].class, text.getBytes()),
                ClassParameter.from(String.class, "text/plain"),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(long.class, 0L),
                ClassParameter.from(boolean.class, false));
    }

    /** The shown unread badge of the chat's row, or null when hidden. */
    private static String badge(ListView list, String remote) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = adapter.getItem(list.getFirstVisiblePosition() + i);
            if (item instanceof ChatHistoryListItem && remote.equals(((ChatHistoryListItem) item).chatEntry.remoteUri)) {
                TextView badge = (TextView) list.getChildAt(i).findViewById(R.id.history_row_unread_badge);
                return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
            }
        }
        throw new AssertionError("no row for " + remote);
    }

    private static int rows() {
        try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null, null, null, null)) {
            return c.getCount();
        }
    }
}
