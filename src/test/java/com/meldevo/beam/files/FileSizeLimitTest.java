package com.meldevo.beam.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Size limits of a transfer, from the network's configuration (kB): over the maximum is refused
 * (2), over the warning size asks first (1), an empty file is refused (4); a limit of 0 is none.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSizeLimitTest {

    @Test
    public void transferSizeStatusFollowsNetworkLimits() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));

        assertEquals(0, UiCommons.getFileTransferSizeStatus(50L * 1024 * 1024, false)); // no limits set

        ServiceLocator.getClient().setConfig("RCS.MAX_SIZE_FILE_TR", "1000");
        ServiceLocator.getClient().setConfig("RCS.FT_WARN_SIZE", "500");
        assertEquals(2, UiCommons.getFileTransferSizeStatus(1001L * 1024, false));
        assertEquals(2, UiCommons.getFileTransferSizeStatus(1001L * 1024, true));
        assertEquals(1, UiCommons.getFileTransferSizeStatus(501L * 1024, false));
        assertEquals(0, UiCommons.getFileTransferSizeStatus(500L * 1024, false));
        assertEquals(4, UiCommons.getFileTransferSizeStatus(0, false));
    }
}
