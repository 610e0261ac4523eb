package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListManager;

/**
 * The intent API's presence action: another app's PUBLISH broadcast, handed on by IntentReceiver
 * to OblafenService and its IntentApiHandler, publishes the user's status and tag line to the
 * network (the stack's published presence, read back for the user's own URI).
 */
@RunWith(RobolectricTestRunner.class)
public class IntentApiPresenceTest {

    @Test
    public void publishSendsStatusAndTaglineToTheStack() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).clearStartedServices();
        BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");
        String me = ServiceLocator.getClient().getLocalUserUri();
        // the first publish follows the presence rules (hard state) that the stack fetches after sign-in
        assertTrue("no initial presence", DeviceHarness.waitFor(() -> buddies.getBuddyInfo(me).presenceStatus != 0, 5000));

        Intent intent = new Intent("com.oblafen.service.presence.PUBLISH")
                .putExtra("status", "busy").putExtra("tagline", "In a meeting")
                .setPackage(DeviceHarness.app().getPackageName());
        DeviceHarness.app().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        // Robolectric records startService; the test runs the started intent as the system would
        Intent started = Shadows.shadowOf(DeviceHarness.app()).getNextStartedService();
        assertNotNull("IntentReceiver did not start the service", started);
        Robolectric.buildService(OblafenService.class).create().get().onStartCommand(started, 0, 1);

        assertTrue("the presence was not published", DeviceHarness.waitFor(() -> {
            Buddy published = buddies.getBuddyInfo(me);
            return published != null && "In a meeting".equals(published.tagLine);
        }, 5000));
        assertEquals(1, buddies.getBuddyInfo(me).presenceStatus);
    }
}
