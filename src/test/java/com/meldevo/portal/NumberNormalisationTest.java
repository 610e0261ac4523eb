package com.meldevo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblafen.Uri;

/**
 * The rule that the chat, video-share, location and SMS intents rest on: a dialled number
 * normalises to the stack's uri of that number, which the callers open as an oblafen.Uri.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberNormalisationTest {

    @Test
    public void aNumberNormalisesToTheStacksUriOfIt() throws Exception {
        DeviceHarness.passLicenceCheck();
        ((BeamApp) DeviceHarness.app()).init();
        DeviceHarness.startServiceReady();
        assertTrue(DeviceHarness.waitFor(OblafenController::isConnected, 10000));

        String normalised = ContactHelper.normalizeNumber("+44 7700 900-456");
        assertEquals(OblafenController.getOblafenClient().formatUriFromPhoneNumber("+44 7700 900-456"), normalised);
        assertEquals("+447700900456", new Uri(normalised).getNumber());
    }
}
