package com.meldevo.beam.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;

import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;

/**
 * Receive a file: an offer delivered to the stack's callback (as the network would) is kept in
 * the history; accepted, it completes and the file lands in the incoming folder.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingFileTest {

    @Test
    public void incomingFileAcceptedCompletesInIncomingFolder() throws Exception {
        // a device with room on its storage: 2 GB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(() -> BeamApp.isProvisioned() && OblafenController.getInstance().getFt2() != null, 10000));
        // the user accepts files himself (auto-accept off in the chat settings)
        PreferencesController.setUserPrefFtAutoAccept(DeviceHarness.app(), false);

        FileTransferInfo offer = new FileTransferInfo();
        offer.ftId = "ft-in-" + System.currentTimeMillis();
        offer.msgId = offer.ftId;
        offer.remoteUri = "tel:+447700900456";
        offer.filename = "minutes.pdf";
        offer.filepath = "minutes.pdf";
        offer.mimeType = "application/pdf";
        offer.fileSize = 4096;
        offer.state = 2;
        offer.timeStamp = System.currentTimeMillis();
        Object ft2 = ServiceLocator.getClient().getService("ft2");
        Method callback = ft2.getClass().getDeclaredMethod("onIncomingFileTransfer", FileTransferInfo.class);
        callback.setAccessible(true);
        callback.invoke(ft2, offer);
        HistoryEntry pending = history().getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, offer.ftId);
        assertNotNull("the offer is in the history", pending);
        assertTrue(!pending.outgoing);

        String path = BeamApp.getInstance().getFtFolderPath() + "minutes.pdf";
        new File(path).delete();
        new File(path).getParentFile().mkdirs();
        OblafenController.getInstance().getFt2().acceptIncoming(offer.ftId, path);

        assertTrue("the transfer completes", DeviceHarness.waitFor(() -> {
            HistoryEntry e = history().getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, offer.ftId);
            return e != null && e.extraFlags == 4;
        }, 5000));
        File received = new File(path);
        assertTrue("the file is in the incoming folder", received.isFile());
        assertEquals(4096, received.length());
        HistoryEntry done = history().getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, offer.ftId);
        assertEquals(path, done.content);
        assertTrue(done.remoteUri, done.remoteUri.contains("447700900456"));
    }

    private static HistoryServiceImpl history() {
        return (HistoryServiceImpl) ServiceLocator.getClient().getService("history");
    }
}
