package com.meldevo.oblafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.oblafen.service.OblafenApiController;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The licence check in force: the stand-in's licence server refuses, so the start stops there. */
@RunWith(RobolectricTestRunner.class)
public class OblafenClientLicenceTest {

    @Test
    public void licenceRefusalStopsTheVersionCheck() {
        DeviceHarness.prepare();
        DeviceHarness.bindService();

        assertTrue(DeviceHarness.waitFor(() -> OblafenApiController.getInstance() != null
                && OblafenApiController.getInstance().getStartupFaultId() != 0, 30000));
        // code 2: the licence server could not be reached; no version was judged valid
        assertEquals(2, OblafenApiController.getInstance().getStartupFaultId());
        OblafenClientImpl client = ServiceLocator.getClient();
        assertEquals(ClientLicensing.LICENSE_FAILED_TO_REACH_SERVER, client.getClientLicensing().licenseResult());
        assertNull(client.getClientVersion());
        assertNotEquals(4, OblafenApiController.getInstance().getServiceState());
    }
}
