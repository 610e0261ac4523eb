package com.meldevo.beam.chat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.meldevo.beam.BlockedListActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import oblafen.Uri;
import oblafen.chat.RcsMessagingService;

/**
 * Blocked list: a contact picked for the block list (the picker's result, request 256) is blocked
 * in the stack.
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
    }
}
