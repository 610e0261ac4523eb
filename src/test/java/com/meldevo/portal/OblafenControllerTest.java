package com.meldevo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.OblafenController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The UI's static SDK facade, as the screens use it, over the binder client that BeamApp
 * connects, behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class OblafenControllerTest {

    @Test
    public void facadeReadsAndWritesTheStackOnceReady() throws Exception {
        DeviceHarness.passLicenceCheck();
        ((BeamApp) DeviceHarness.app()).init();
        OblafenController controller = OblafenController.getInstance();
        // Before the service is there the facade has no client and answers with nothing.
        assertFalse(OblafenController.isConnected());
        assertNull(controller.getConfig("RCS.FT_WARN_SIZE"));

        DeviceHarness.startServiceReady();
        assertTrue(DeviceHarness.waitFor(OblafenController::isConnected, 10000));
        assertTrue(OblafenController.isConnectingOrConnected());
        assertEquals(DeviceHarness.MY_URI, controller.getLocalUserUri());

        // A setting written through the facade reads back, and sizes are kept in KiB.
        controller.setSetting("RCS.FT_WARN_SIZE", "500");
        assertEquals("500", controller.getConfig("RCS.FT_WARN_SIZE"));
        assertEquals(512000L, controller.getFtWarnSize());
        assertEquals(7, controller.getIntegerConfig("no.such.key", 7));
    }
}
