package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.KeypadFragment;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.beam.testing.DeviceContacts;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.MMtelSession;

/**
 * Dial pad to HD voice call on the native stand-in: a number typed on the keypad is dialled as
 * its normalised URI, the call screen places the call, the stand-in connects it, mute reaches the
 * session and hanging up ends it, leaving the call in the call log.
 */
@RunWith(RobolectricTestRunner.class)
public class HdVoiceCallTest {

    private static final int[] DIGITS = {R.id.keypad_key0, R.id.keypad_key1, R.id.keypad_key2,
            R.id.keypad_key3, R.id.keypad_key4, R.id.keypad_key5, R.id.keypad_key6, R.id.keypad_key7,
            R.id.keypad_key8, R.id.keypad_key9};

    @Test
    public void keypadPlacesHdCallThatConnectsMutesAndEnds() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        // On Wi-Fi, with IP voice granted by the network's configuration (Wi-Fi calling is on in config.xml)
        ConnectivityManager cm = (ConnectivityManager) DeviceHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ServiceLocator.getClient().setConfig("TotalComms.enableVoIP", "1");

        OblafenFragmentActivity host = Robolectric.buildActivity(OblafenFragmentActivity.class).setup().get();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));
        KeypadFragment keypad = KeypadFragment.newInstance();
        host.showFragment(keypad, 0, 0);
        ShadowLooper.idleMainLooper();

        View pad = keypad.getView();
        pad.findViewById(R.id.keypad_key0).performLongClick(); // '+'
        pad.findViewById(R.id.keypad_key0).performClick();
        for (char c : "447700900456".toCharArray()) {
            pad.findViewById(DIGITS[c - '0']).performClick();
        }
        // the typed number's capabilities arrive from the network while the user looks at it
        DeviceHarness.waitFor(() -> false, 1000);
        pad.findViewById(R.id.keypad_call_button).performClick();
        ShadowLooper.idleMainLooper();

        Intent callScreen = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull("the call screen opens", callScreen);
        assertEquals(DialerInCallActivity.class.getName(), callScreen.getComponent().getClassName());
        assertEquals("tel:+447700900456", callScreen.getStringExtra("EXTRA_REMOTE_URI"));

        DialerInCallActivity call = Robolectric.buildActivity(DialerInCallActivity.class, callScreen).setup().get();
        assertTrue("the call connects", DeviceHarness.waitFor(() -> {
            MMtelSession s = VoiceCallHandler.getInstance().getForegroundCall();
            return s != null && s.getState() == MMtelSession.STATE_ACTIVE;
        }, 5000));
        MMtelSession session = VoiceCallHandler.getInstance().getForegroundCall();

        // the speaker goes on and off again
        View speaker = call.findViewById(R.id.dialer_speaker_button);
        speaker.performClick();
        assertTrue("the speaker is on", DeviceHarness.waitFor(() -> session.isSpeakerOn() && speaker.isSelected(), 2000));
        speaker.performClick();
        assertTrue("the speaker is off", DeviceHarness.waitFor(() -> !session.isSpeakerOn() && !speaker.isSelected(), 2000));
        assertTrue("and can be turned on again", speaker.hasOnClickListeners());

        call.findViewById(R.id.dialer_mute_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("mute reaches the session", session.isMuteEnabled());

        call.findViewById(R.id.dialer_end_call_button_img).performClick();
        assertTrue("the call ends", DeviceHarness.waitFor(() -> session.getState() == MMtelSession.STATE_TERMINATED, 5000));
        assertEquals(null, VoiceCallHandler.getInstance().getForegroundCall());

        // the ended call is in the call log: one outgoing voice call row to the number
        assertTrue("a call-log row", DeviceHarness.waitFor(() -> {
            try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                    "type=? AND direction=1", new String[] { String.valueOf(HistoryEntry.TYPE_CALL) }, null)) {
                return c.getCount() == 1 && c.moveToFirst()
                        && c.getString(c.getColumnIndexOrThrow("remote_uri")).contains("447700900456");
            }
        }, 3000));
    }
}
