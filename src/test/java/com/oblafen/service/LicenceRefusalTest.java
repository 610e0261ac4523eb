package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldevo.beam.app.QuickServiceInit;
import com.meldevo.beam.app.QuickServiceListener;
import com.meldevo.beam.testing.DeviceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The real start without the test's licence flag: the app's QuickServiceInit starts and binds
 * OblafenService, StartupTask runs on the native stand-in up to the licence check, which refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceRefusalTest {

    @Test
    public void startupStopsAtLicenceCodeTwoAndTheAppIsTold() {
        DeviceHarness.prepare();
        final int[] told = {-1, -1};
        new QuickServiceInit(DeviceHarness.app(), new QuickServiceListener() {
            public void onClientInitialized() { }
            public void onServiceStateChanged() { }
            public void onSignedIn() { }
            public void onServiceReady() { }
            public void onServiceFailure(int serviceState, int faultId, String faultInfo) {
                told[0] = serviceState;
                told[1] = faultId;
            }
            public void onShutdown() { }
            public void onConnectTimeout() { }
            public void onRefreshStatus() { }
        });

        assertTrue("the app was not told of a start-up failure", DeviceHarness.waitFor(() -> told[1] != -1, 40000));
        assertEquals(2, told[1]);
        assertEquals(1, told[0]);
        OblafenApiController controller = OblafenApiController.getInstance();
        assertEquals(2, controller.getStartupFaultId());
        assertEquals(1, controller.getServiceState());
    }
}
