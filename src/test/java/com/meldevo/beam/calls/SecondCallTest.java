package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import oblafen.mmtel.MMtelSession;

/**
 * A second call from the call screen: Add call takes the user to the home screen, a number dialled
 * on the keypad is called while the first call waits on hold, the secondary bar swaps the two
 * calls, and Merge joins them into one conference call.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondCallTest {

    /** The user types +digits on the keypad and taps Call; returns the call screen that opens. */
    private static DialerInCallActivity dial(String digits) {
        OblafenFragmentActivity host = Robolectric.buildActivity(OblafenFragmentActivity.class).setup().get();
        View pad = HdVoiceCallTest.typeOnKeypad(host, digits);
        DeviceHarness.tap(pad.findViewById(R.id.keypad_call_button));
        ShadowLooper.idleMainLooper();
        Intent callScreen = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull("the call screen opens", callScreen);
        assertEquals(DialerInCallActivity.class.getName(), callScreen.getComponent().getClassName());
        return Robolectric.buildActivity(DialerInCallActivity.class, callScreen).setup().get();
    }

    private static MMtelSession activeCallTo(String number) {
        MMtelSession s = VoiceCallHandler.getInstance().getForegroundCall();
        return s != null && s.getState() == MMtelSession.STATE_ACTIVE && s.getRemoteURI().contains(number) ? s : null;
    }

    @Test
    public void addCallSwapAndMerge() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        // On Wi-Fi, with IP voice granted by the network's configuration (as HdVoiceCallTest)
        HdVoiceCallTest.onWifiWithIpVoice();
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));

        DialerInCallActivity first = dial("447700900456");
        assertTrue("the first call connects", DeviceHarness.waitFor(() -> activeCallTo("447700900456") != null, 5000));
        MMtelSession a = activeCallTo("447700900456");

        // Add call: the home screen opens and the call goes on behind it
        DeviceHarness.tap(first.findViewById(R.id.dialer_add_call));
        Intent home = Shadows.shadowOf(first).getNextStartedActivity();
        assertNotNull("the home screen opens", home);
        assertEquals(HomeActivityPager.class.getName(), home.getComponent().getClassName());

        DialerInCallActivity second = dial("447700900789");
        assertTrue("the second call connects and the first waits on hold", DeviceHarness.waitFor(() ->
                activeCallTo("447700900789") != null && VoiceCallHandler.getInstance().isOnHold(a), 5000));
        MMtelSession b = activeCallTo("447700900789");
        TextView held = (TextView) second.findViewById(R.id.contact_name_secondary);
        assertTrue("the secondary bar names the held call", DeviceHarness.waitFor(() -> held.isShown()
                && held.getText().toString().contains("447700900456"), 2000));

        // swap: the held call comes back, the other one waits
        DeviceHarness.tap(second.findViewById(R.id.dialer_secondary_hold_button));
        assertTrue("the calls are swapped", DeviceHarness.waitFor(() -> activeCallTo("447700900456") != null
                && VoiceCallHandler.getInstance().isOnHold(b) && held.getText().toString().contains("447700900789"), 3000));

        // merge: one conference call with both, the two calls end
        DeviceHarness.tap(second.findViewById(R.id.merge_btn));
        assertTrue("the calls are merged", DeviceHarness.waitFor(() -> {
            MMtelSession conf = VoiceCallHandler.getInstance().getForegroundCall();
            return conf != null && conf.getState() == MMtelSession.STATE_ACTIVE
                    && VoiceCallHandler.getTelephonyService().isConferenceCall(conf.getSessionId())
                    && a.getState() == MMtelSession.STATE_TERMINATED && b.getState() == MMtelSession.STATE_TERMINATED
                    && VoiceCallHandler.getInstance().getBackgroundCall() == null;
        }, 5000));
        assertEquals(second.getString(R.string.conference_call_members_call_title),
                ((TextView) second.findViewById(R.id.contact_name)).getText().toString());
    }
}
