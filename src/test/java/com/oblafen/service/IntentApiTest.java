package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The intent API as another app uses it: a broadcast that IntentReceiver hands on to OblafenService,
 * whose onStartCommand passes it to IntentApiHandler. Robolectric records startService without
 * running it, so the test hands the recorded intent to a service's onStartCommand as the system
 * would; the stack it reaches is the one the bound service started.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentApiTest {

    private static final Uri HISTORY = Uri.parse("content://com.meldevo.beam2.history.content/history");

    private static OblafenService service;

    private static void send(Intent intent) {
        DeviceHarness.app().sendBroadcast(intent.setPackage(DeviceHarness.app().getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(DeviceHarness.app()).getNextStartedService();
        assertNotNull("IntentReceiver did not start the service", started);
        assertEquals(OblafenService.class.getName(), started.getComponent().getClassName());
        assertEquals(intent.getAction(), started.getAction());
        if (service == null) {
            service = Robolectric.buildService(OblafenService.class).create().get();
        }
        service.onStartCommand(started, 0, 1);
    }

    /** The remote URI of the history row whose content is the text, or null. */
    private static String historyRemote(String text) {
        try (Cursor c = DeviceHarness.app().getContentResolver().query(HISTORY, new String[] {"remote_uri"},
                "content = ?", new String[] {text}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void sendMessageLandsInHistoryAndSignOutStopsTheStack() throws Exception {
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).clearStartedServices();

        send(new Intent("com.oblafen.service.im.SEND_MESSAGE")
                .putExtra("msg", "hello through the intent API").putExtra("to", "sip:+447700900456@localhost"));
        assertTrue("the message did not reach the history",
                DeviceHarness.waitFor(() -> historyRemote("hello through the intent API") != null, 10000));
        assertTrue(historyRemote("hello through the intent API").contains("7700900456"));

        send(new Intent("com.oblafen.service.SIGN_OUT"));
        assertTrue("the service did not sign out", DeviceHarness.waitFor(
                () -> OblafenApiController.getInstance() == null && ServiceLocator.getOblafenClient() == null, 10000));
    }
}
