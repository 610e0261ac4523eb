package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;

/**
 * Delivery status of a sent 1-1 message: it is stored as sending, the network's delivery report
 * adds delivered, a display report adds displayed, and once displayed later reports (a failure)
 * change nothing. The reports after the stand-in's own delivery are the test's calls into the
 * stack's callback, as the network would deliver them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryStatusRulesTest {

    private static final String REMOTE = "tel:+447700900333";

    @Test
    public void statusGrowsUntilDisplayed() throws Exception {
        DeviceHarness.startServiceReady();
        RcsMessagingService chat = (RcsMessagingService) ServiceLocator.getClient().getService("chat");
        String msgId = chat.sendMessage(REMOTE, "are you there?");
        assertTrue("sending, then delivered", DeviceHarness.waitFor(() ->
                imdn() == (HistoryEntry.STATUS_SENDING | HistoryEntry.STATUS_DELIVERED), 5000));

        Method report = chat.getClass().getDeclaredMethod("onChatImdnReceived",
                String.class, String.class, String.class, int.class, String.class);
        report.setAccessible(true);
        report.invoke(chat, msgId, REMOTE, null, HistoryEntry.STATUS_DISPLAYED, String.valueOf(System.currentTimeMillis()));
        int displayed = HistoryEntry.STATUS_SENDING | HistoryEntry.STATUS_DELIVERED | HistoryEntry.STATUS_DISPLAYED;
        assertTrue("displayed", DeviceHarness.waitFor(() -> imdn() == displayed, 5000));

        report.invoke(chat, msgId, REMOTE, null, HistoryEntry.FLAG_2, String.valueOf(System.currentTimeMillis()));
        DeviceHarness.waitFor(() -> false, 500);
        assertEquals("a report after display changes nothing", displayed, imdn());
    }

    private static int imdn() {
        try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY,
                new String[] { "imdn" }, "remote_uri=?", new String[] { REMOTE }, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
