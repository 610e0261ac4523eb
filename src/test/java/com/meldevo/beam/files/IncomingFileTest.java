package com.meldevo.beam.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.ImsNetwork;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import oblafen.history.HistoryEntry;

/**
 * Receive a file: an offer that the network brings to the stack is kept in the history; with
 * auto-accept on (the default) it completes by itself, with it off the user's accept completes it;
 * the file lands in the incoming folder.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingFileTest {

    @Test
    public void incomingFileIsAutoAcceptedAndManuallyAcceptedIntoIncomingFolder() throws Exception {
        // a device with room on its storage: 2 GB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(() -> BeamApp.isProvisioned() && OblafenController.getInstance().getFt2() != null, 10000));

        // auto-accept on, as the chat settings start: the offer completes by itself
        String auto = ImsNetwork.offerFile("tel:+447700900456", "minutes.pdf", 4096);
        assertCompletedInIncomingFolder(auto);

        // auto-accept off: the offer waits in the history until the user accepts it
        PreferencesController.setUserPrefFtAutoAccept(DeviceHarness.app(), false);
        String manual = ImsNetwork.offerFile("tel:+447700900456", "agenda.pdf", 4096);
        assertTrue("the offer is in the history", DeviceHarness.waitFor(() -> entry(manual) != null, 5000));
        HistoryEntry pending = entry(manual);
        assertFalse(pending.outgoing);
        assertEquals(2, pending.extraFlags);
        String path = BeamApp.getInstance().getFtFolderPath() + "agenda.pdf";
        new File(path).delete();
        OblafenController.getInstance().getFt2().acceptIncoming(manual, path);
        assertCompletedInIncomingFolder(manual);
        assertEquals(path, entry(manual).content);
    }

    private static void assertCompletedInIncomingFolder(String ftId) {
        assertTrue("the transfer completes", DeviceHarness.waitFor(() -> {
            HistoryEntry e = entry(ftId);
            return e != null && e.extraFlags == 4;
        }, 5000));
        HistoryEntry done = entry(ftId);
        assertFalse(done.outgoing);
        assertTrue(done.remoteUri, done.remoteUri.contains("447700900456"));
        File received = new File(done.content);
        assertEquals(BeamApp.getInstance().getFtFolderPath(), received.getParent() + "/");
        assertTrue("the file is in the incoming folder", received.isFile());
        assertEquals(4096, received.length());
    }

    private static HistoryEntry entry(String ftId) {
        assertNotNull(ftId);
        return ((HistoryServiceImpl) ServiceLocator.getClient().getService("history"))
                .getHistoryEntry(HistoryEntry.TYPE_8, ftId);
    }
}
