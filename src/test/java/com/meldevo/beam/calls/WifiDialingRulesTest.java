package com.meldevo.beam.calls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.beam.testing.DeviceContacts;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Wi-Fi calling dialing rules from the network's configuration: numbers listed for the circuit
 * network ('?' marks a prefix rule) and the emergency numbers never go over Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDialingRulesTest {

    @Test
    public void listedAndEmergencyNumbersStayOnTheCircuitNetwork() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));

        assertFalse(UiCommons.isRestrictedToCs("+447700900456")); // nothing listed
        ServiceLocator.getClient().setConfig("VoWiFi.DialOnCS", "123;0800????");
        ServiceLocator.getClient().setConfig("VoWiFi.EmergencyNumbers", "999;112");

        assertTrue(UiCommons.isRestrictedToCs("123"));
        assertTrue(UiCommons.isRestrictedToCs("0800 123 456")); // prefix rule, separators dropped
        assertFalse(UiCommons.isRestrictedToCs("1234"));
        assertFalse(UiCommons.isRestrictedToCs("+447700900456"));
        assertTrue(UiCommons.isEmergencyNumber("999"));
        assertFalse(UiCommons.isEmergencyNumber("911"));
    }
}
