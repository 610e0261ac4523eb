package com.meldevo.beam.chat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.meldevo.beam.BlockedListActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import oblafen.Uri;
import oblafen.chat.RcsMessagingService;

/**
 * Blocked list: a contact picked for the block list (the picker's result, request 256) is blocked
 * in the stack; the blocked users' tab lists it, and confirming the unblock on its row unblocks it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedListTest {

    @Test
    public void pickedContactIsBlocked() throws Exception {
        DeviceHarness.startServiceReady();
        BlockedListActivity screen = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));

        Uri picked = new Uri("tel:+447700900444");
        Intent result = new Intent().putParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT",
                new ArrayList<Uri>(Arrays.asList(picked)));
        screen.onActivityResult(256, Activity.RESULT_OK, result);

        RcsMessagingService chat = (RcsMessagingService) ServiceLocator.getClient().getService("chat");
        assertTrue("the picked contact is blocked",
                DeviceHarness.waitFor(() -> chat.isBlockedUri(picked.toCanonicalString()), 5000));

        // The blocked users' tab lists it; its row offers the unblock, and yes unblocks it.
        screen.findViewById(R.id.blocked_list_tab).performClick();
        assertTrue("the blocked users' tab lists the contact", DeviceHarness.waitFor(() ->
                screen.getListAdapter() != null && screen.getListAdapter().getCount() == 1, 5000));
        screen.getListView().performItemClick(null, 0, 0);
        DeviceHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the contact is unblocked",
                DeviceHarness.waitFor(() -> !chat.isBlockedUri(picked.toCanonicalString()), 5000));
    }

    @Test
    public void loadsWithUnreadChatsFromTwoUsers() throws Exception {
        DeviceHarness.startServiceReady();
        ConversationListActionsTest.receive("unread-1", "tel:+447700900461", "hi");
        ConversationListActionsTest.receive("unread-2", "tel:+447700900462", "hello");
        BlockedListActivity screen = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
        assertTrue("the load ends: the blocked messages' tab says it has none", DeviceHarness.waitFor(() ->
                screen.findViewById(R.id.chat_history_no_message).getVisibility() == View.VISIBLE, 10000));
    }
}
