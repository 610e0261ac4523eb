package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.SendPresenceInvitationActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.ContactHelper;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

import oblafen.Uri;
import oblafen.buddylist.BuddyListManager;

/**
 * Share presence with a contact: the share-presence popup's send button adds the contact's uri to
 * the stack's buddies with presence allowed (privacy 2), and the popup closes with OK once the
 * list server has taken it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePresenceTest {

    private static final String ZOE = "tel:+447700900555";

    @Test
    public void sendReachesStackWithContactsUri() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));

        Uri zoe = new Uri(ZOE);
        zoe.buddyUID = ContactHelper.findUidForUri(DeviceHarness.app().getContentResolver(), zoe);
        Intent intent = new Intent(DeviceHarness.app(), SendPresenceInvitationActivity.class).putExtra("EXTRA_URI", (java.io.Serializable) zoe);
        SendPresenceInvitationActivity popup = Robolectric.buildActivity(SendPresenceInvitationActivity.class, intent).setup().get();
        popup.findViewById(R.id.share_presence_send_btn).performClick();

        BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");
        assertTrue("the stack shares presence with the contact's uri", DeviceHarness.waitFor(
                () -> Arrays.asList(buddies.getBuddiesWithPermissions(2)).contains(ZOE), 5000));
        assertTrue("the popup closes", DeviceHarness.waitFor(popup::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(popup).getResultCode());
    }
}
