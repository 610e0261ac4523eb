package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Behind the test's own licence flag, OblafenService's start-up runs on to ready (state 4). */
@RunWith(RobolectricTestRunner.class)
public class ServiceReadyTest {

    @Test
    public void behindTheLicenceFlagTheServiceIsProvisionedAndRegistered() throws Exception {
        OblafenApiController controller = DeviceHarness.startServiceReady();

        assertEquals(4, controller.getServiceState());
        assertTrue(controller.isStartupSucceeded());
        assertTrue(controller.isProvisioned());
        assertTrue(controller.isRegistered());
        assertEquals(DeviceHarness.MY_URI, ServiceLocator.getOblafenClient().getLocalUserUri());
    }
}
