package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.KeypadFragment;
import com.meldevo.beam.UiCommons;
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
 * its normalised URI, the call screen places the call, the stand-in connects it, and the user
 * uses the call screen's controls: mute reaches the session, hold holds and resumes it, the
 * speaker goes on and off again, the keypad opens and shows a tone, and hanging up ends the call, leaving it in
 * the call log.
 */
@RunWith(RobolectricTestRunner.class)
public class HdVoiceCallTest {

    private static final int[] DIGITS = {R.id.keypad_key0, R.id.keypad_key1, R.id.keypad_key2,
            R.id.keypad_key3, R.id.keypad_key4, R.id.keypad_key5, R.id.keypad_key6, R.id.keypad_key7,
            R.id.keypad_key8, R.id.keypad_key9};

    /** The device is on Wi-Fi, and the network's configuration grants IP voice. */
    static void onWifiWithIpVoice() {
        ConnectivityManager cm = (ConnectivityManager) DeviceHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ServiceLocator.getClient().setConfig("TotalComms.enableVoIP", "1");
    }

    /** The keypad shows in the host and the user types +447700900456 on it; returns the keypad's view. */
    static View typeOnKeypad(OblafenFragmentActivity host) {
        return typeOnKeypad(host, "447700900456");
    }

    /** The keypad shows in the host and the user types + and the digits on it; returns the keypad's view. */
    static View typeOnKeypad(OblafenFragmentActivity host, String digits) {
        KeypadFragment keypad = KeypadFragment.newInstance();
        host.showFragment(keypad, 0, 0);
        ShadowLooper.idleMainLooper();

        View pad = keypad.getView();
        View zero = pad.findViewById(R.id.keypad_key0);
        assertTrue("the 0 key shows", zero.isShown() && zero.getHeight() > 0);
        zero.performLongClick(); // '+'
        DeviceHarness.tap(zero);
        for (char c : digits.toCharArray()) {
            DeviceHarness.tap(pad.findViewById(DIGITS[c - '0']));
        }
        // the typed number's capabilities arrive from the network while the user looks at it
        DeviceHarness.waitFor(() -> false, 1000);
        return pad;
    }


    @Test
    public void keypadPlacesHdCallAndTheCallScreenControlsWork() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        // On Wi-Fi, with IP voice granted by the network's configuration (Wi-Fi calling is on in config.xml)
        onWifiWithIpVoice();

        OblafenFragmentActivity host = Robolectric.buildActivity(OblafenFragmentActivity.class).setup().get();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));
        View pad = typeOnKeypad(host);
        DeviceHarness.tap(pad.findViewById(R.id.keypad_call_button));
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

        DeviceHarness.tap(call.findViewById(R.id.dialer_mute_button));
        ShadowLooper.idleMainLooper();
        assertTrue("mute reaches the session", session.isMuteEnabled());
        assertTrue("the mute button shows it", call.findViewById(R.id.dialer_mute_button).isSelected());

        // hold, then take the call back
        DeviceHarness.tap(call.findViewById(R.id.dialer_hold_button));
        TextView holdLabel = (TextView) call.findViewById(R.id.dialer_hold_button_label);
        assertTrue("the call is held and the button offers to take it back", DeviceHarness.waitFor(
                () -> VoiceCallHandler.getInstance().isOnHold(session)
                        && call.getString(R.string.dialer_incall_unhold_btn).equals(holdLabel.getText().toString()), 3000));
        DeviceHarness.tap(call.findViewById(R.id.dialer_hold_button));
        assertTrue("the call is taken back", DeviceHarness.waitFor(() -> !VoiceCallHandler.getInstance().isOnHold(session), 3000));

        // speaker on, then off again
        View speaker = call.findViewById(R.id.dialer_speaker_button);
        DeviceHarness.tap(speaker);
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        assertTrue("the speaker is on", DeviceHarness.waitFor(() -> session.isSpeakerOn() && speaker.isSelected(), 2000));
        assertTrue(audio.isSpeakerphoneOn());
        DeviceHarness.tap(speaker);
        assertTrue("the speaker is off", DeviceHarness.waitFor(() -> !session.isSpeakerOn() && !speaker.isSelected(), 2000));
        assertTrue(!audio.isSpeakerphoneOn());
        assertTrue("and can be turned on again", speaker.hasOnClickListeners());

        // the keypad opens over the controls, a key's tone shows, and it closes again
        View keypadPanel = call.findViewById(R.id.dialer_incall_keypad_include);
        assertEquals(View.GONE, keypadPanel.getVisibility());
        DeviceHarness.tap(call.findViewById(R.id.dialer_show_keypad_button));
        assertEquals(View.VISIBLE, keypadPanel.getVisibility());
        DeviceHarness.tap(call.findViewById(R.id.keypad_key5));
        assertEquals(UiCommons.dtmfPrefix + "5",
                ((TextView) call.findViewById(R.id.keypad_top_text)).getText().toString());
        DeviceHarness.tap(call.findViewById(R.id.hide_keypad_button));
        assertEquals(View.VISIBLE, call.findViewById(R.id.dialer_call_options).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.hide_keypad_button).getVisibility());

        DeviceHarness.tap(call.findViewById(R.id.dialer_end_call_button_img));
        // the session's state turns first; the telephony service, told next on the stack's thread, frees the slot
        assertTrue("the call ends", DeviceHarness.waitFor(() -> session.getState() == MMtelSession.STATE_TERMINATED
                && VoiceCallHandler.getInstance().getForegroundCall() == null, 5000));

        // the ended call is in the call log: one outgoing voice call row to the number
        assertTrue("a call-log row", DeviceHarness.waitFor(() -> {
            try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                    "type=? AND direction=1", new String[] { String.valueOf(HistoryEntry.TYPE_2) }, null)) {
                return c.getCount() == 1 && c.moveToFirst()
                        && c.getString(c.getColumnIndexOrThrow("remote_uri")).contains("447700900456");
            }
        }, 3000));
    }
}
