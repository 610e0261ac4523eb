package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.ResultReceiver;
import android.view.KeyEvent;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.IncomingVoiceCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.receiver.MissedCallNotifier;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The headset's button, pressed while a call rings, reaches the app's handler: the incoming-call
 * screen gives way to the in-call screen for the caller. Android hands the press to the app's
 * active media session (the incoming-call screen's); Robolectric has no media key dispatch, so the
 * test calls the session's callback binder as the system does.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetButtonTest {

    @Test
    public void headsetButtonOpensTheCallScreen() throws Exception {
        DeviceContacts.install();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DeviceHarness.startServiceReady();
        ConnectivityManager cm = (ConnectivityManager) DeviceHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ServiceLocator.getClient().setConfig("TotalComms.enableVoIP", "1");
        ServiceLocator.getClient().setConfig("beIPVoiceCallAuth", "1");
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));
        Shadows.shadowOf(DeviceHarness.app()).clearNextStartedActivities();

        IncomingVoiceCallTest.ring("tel:+447700900456");
        Intent incoming = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertEquals(IncomingVoiceCallActivity.class.getName(), incoming.getComponent().getClassName());
        IncomingVoiceCallActivity screen = Robolectric.buildActivity(IncomingVoiceCallActivity.class, incoming).setup().get();

        Field sessionField = MissedCallNotifier.class.getDeclaredField("mediaSession");
        sessionField.setAccessible(true);
        Field stubField = MediaSession.class.getDeclaredField("mCbStub");
        stubField.setAccessible(true);
        Object stub = stubField.get(sessionField.get(null));
        Method onMediaButton = stub.getClass().getMethod("onMediaButton", String.class, int.class, int.class,
                Intent.class, int.class, ResultReceiver.class);
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            onMediaButton.invoke(stub, "android", 1000, 1000, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)), 0, null);
        }
        Intent[] inCall = new Intent[1];
        assertTrue("the in-call screen opens", DeviceHarness.waitFor(() ->
                (inCall[0] = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity()) != null, 3000));
        assertEquals(DialerInCallActivity.class.getName(), inCall[0].getComponent().getClassName());
        assertEquals("tel:+447700900456", inCall[0].getStringExtra("EXTRA_REMOTE_URI"));
        assertTrue("the incoming-call screen closes", screen.isFinishing());
    }
}
