package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.aidl.oblafen.OblafenImsSDKImpl;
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

import java.util.concurrent.atomic.AtomicBoolean;

import oblafen.OblafenService2;
import oblafen.OblafenServiceListener;

/**
 * The intent API as another app uses it: a broadcast that IntentReceiver hands on to OblafenService,
 * whose onStartCommand passes it to IntentApiHandler. Robolectric records startService without
 * running it, so the test hands the recorded intent to a service's onStartCommand as the system
 * would; the stack it reaches is the one the bound service started. So does the device's shutdown
 * broadcast, through StartupReceiver.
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

    /**
     * The device shutting down: StartupReceiver asks OblafenService to sign out, and a client bound
     * through the SDK (OblafenImsSDKImpl, as the app binds) hears that the service stops.
     */
    @Test
    public void deviceShutdownSignsOutAndABoundClientHearsIt() throws Exception {
        DeviceHarness.startServiceReady();
        // One service instance takes both the SDK's bind and the recorded start, as on a device.
        OblafenService bound = Robolectric.buildService(OblafenService.class).create().get();
        Intent sdk = new Intent(DeviceHarness.app(), OblafenService.class).setAction("com.oblafen.service");
        Shadows.shadowOf(DeviceHarness.app()).setComponentNameAndServiceForBindServiceForIntent(sdk,
                sdk.getComponent(), bound.onBind(sdk));
        AtomicBoolean connected = new AtomicBoolean();
        AtomicBoolean stopped = new AtomicBoolean();
        new OblafenImsSDKImpl().bindToService(DeviceHarness.app(), new OblafenServiceListener() {
            public void onOblafenServiceStateChanged(int state) { }
            public void onOblafenShutdown() { stopped.set(true); }
            public void onOblafenServiceFailure(int category, int code, String info) { }
            public void onOblafenImsSDKConnected(OblafenService2 sdkService) { connected.set(true); }
            public void onOblafenImsSDKDisconnected() { }
        });
        assertTrue(DeviceHarness.waitFor(connected::get, 5000));
        Shadows.shadowOf(DeviceHarness.app()).clearStartedServices();

        DeviceHarness.app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN).setPackage(DeviceHarness.app().getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(DeviceHarness.app()).getNextStartedService();
        assertEquals(OblafenService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.oblafen.service.SIGN_OUT", started.getAction());
        bound.onStartCommand(started, 0, 1);
        assertTrue("the client hears the service stop", DeviceHarness.waitFor(stopped::get, 5000));
        assertTrue("the service signed out", OblafenApiController.getInstance() == null);
    }
}
