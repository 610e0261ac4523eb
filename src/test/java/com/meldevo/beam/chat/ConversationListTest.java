package com.meldevo.beam.chat;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.meldevo.beam.ChatHistoryScreen;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryContract;

/**
 * Conversation list: the history tab lists the chat that the history holds; deleting it from the
 * row's menu removes its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    private static final String REMOTE = "tel:+447700900777";

    @Test
    public void listsChatAndDeletesIt() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RcsMessagingService chat = (RcsMessagingService) ServiceLocator.getClient().getService("chat");
        chat.sendMessage(REMOTE, "lunch?");
        assertTrue(DeviceHarness.waitFor(() -> rows() == 1, 5000));

        // The launcher first opened before the app's side is connected goes to sign-in; once
        // connected, the history tab is opened again.
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        ChatHistoryScreen[] screen = new ChatHistoryScreen[1];
        boolean listed = DeviceHarness.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChatHistoryScreen) {
                    screen[0] = (ChatHistoryScreen) f;
                }
            }
            return screen[0] != null && screen[0].getView() != null && screen[0].getListView().getAdapter() != null && screen[0].getListView().getAdapter().getCount() > 0;
        }, 10000);
        assertTrue("the history tab lists the chat", listed);

        ListView list = screen[0].getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The row under its date header.
        list.getChildAt(list.getChildCount() - 1).showContextMenu();
        screen[0].onContextItemSelected(new RoboMenuItem(1).setTitle("Delete"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("deleting the chat removes its rows", DeviceHarness.waitFor(() -> rows() == 0, 5000));
    }

    private static int rows() {
        try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                "remote_uri=?", new String[] { REMOTE }, null)) {
            return c.getCount();
        }
    }
}
