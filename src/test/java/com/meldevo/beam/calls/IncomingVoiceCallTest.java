package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.IncomingCallWhileOnCSActivity;
import com.meldevo.beam.IncomingSecondaryCallActivity;
import com.meldevo.beam.IncomingVoiceCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.oblafen.telephony.TelephonyServiceImpl;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import oblafen.Uri;
import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.MMtelSession;

/**
 * Incoming HD voice call, delivered to the stack's callback as the network would: declined on the
 * incoming-call screen it ends and stays in the call log as missed; answered, it connects; a second
 * call during it is answered from the call-waiting screen, which holds the first; during a native
 * call, an HD call is offered by a prompt of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingVoiceCallTest {

    @Test
    public void incomingCallDeclinedEndsAndAnsweredConnects() throws Exception {
        DeviceContacts.install();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DeviceHarness.startServiceReady();
        // On Wi-Fi, with IP voice granted by the network's configuration (as HdVoiceCallTest), IP voice calls authorised
        ConnectivityManager cm = (ConnectivityManager) DeviceHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ServiceLocator.getClient().setConfig("TotalComms.enableVoIP", "1");
        ServiceLocator.getClient().setConfig("beIPVoiceCallAuth", "1");
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));

        MMtelSession first = ring("tel:+447700900456");
        IncomingVoiceCallActivity screen = Robolectric.buildActivity(IncomingVoiceCallActivity.class).setup().get();
        DeviceHarness.tap(screen.findViewById(R.id.incoming_call_decline));
        ShadowLooper.idleMainLooper();
        assertTrue("the declined call ends", DeviceHarness.waitFor(() -> first.getState() == MMtelSession.STATE_TERMINATED, 5000));
        assertTrue("a missed call in the call log", DeviceHarness.waitFor(() -> {
            try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                    "type=? AND direction=0 AND (extra & 4)=4", new String[] { String.valueOf(HistoryEntry.TYPE_2) }, null)) {
                return c.getCount() == 1;
            }
        }, 3000));
        // which the missed-call notification names; a tap on it opens the calls tab
        // (posted once the receiver has handled the new history entry)
        NotificationManager notifications = (NotificationManager) DeviceHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("a missed-call notification", DeviceHarness.waitFor(() ->
                Shadows.shadowOf(notifications).getNotification(784538883) != null, 3000));
        Notification missed = Shadows.shadowOf(notifications).getNotification(784538883);
        assertEquals("+447700900456", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HomeActivityPager.class.getName(),
                Shadows.shadowOf(missed.contentIntent).getSavedIntent().getComponent().getClassName());

        MMtelSession second = ring("tel:+447700900456");
        screen = Robolectric.buildActivity(IncomingVoiceCallActivity.class).setup().get();
        DeviceHarness.tap(screen.findViewById(R.id.incoming_call_accept));
        ShadowLooper.idleMainLooper();
        assertTrue("the answered call connects", DeviceHarness.waitFor(() -> second.getState() == MMtelSession.STATE_ACTIVE, 5000));
        assertEquals(second.getSessionId(), VoiceCallHandler.getInstance().getForegroundCall().getSessionId());

        // a call from another number while on this one: the call-waiting screen answers it and
        // holds the first
        while (Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity() != null) {
            // the screens that the answered call opened
        }
        MMtelSession third = ring("tel:+447700900789");
        Intent waiting = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertNotNull("the call-waiting screen opens", waiting);
        assertEquals(IncomingSecondaryCallActivity.class.getName(), waiting.getComponent().getClassName());
        IncomingSecondaryCallActivity waitingScreen = Robolectric.buildActivity(IncomingSecondaryCallActivity.class, waiting).setup().get();
        View acceptHold = waitingScreen.findViewById(R.id.secondary_accept_hold_button);
        assertTrue(acceptHold.isShown());
        acceptHold.performClick();
        assertTrue("the waiting call connects", DeviceHarness.waitFor(() -> third.getState() == MMtelSession.STATE_ACTIVE, 5000));
        assertEquals(third.getSessionId(), VoiceCallHandler.getInstance().getForegroundCall().getSessionId());
        assertTrue("the first call is held", DeviceHarness.waitFor(() -> VoiceCallHandler.getInstance().isOnHold(second), 3000));
        assertEquals(MMtelSession.STATE_ACTIVE, second.getState());

        // both calls end; during a native call, the next HD call is offered by name, "HD Voice"
        VoiceCallHandler.getInstance().hangUpAllCalls();
        assertTrue(DeviceHarness.waitFor(() -> second.getState() == MMtelSession.STATE_TERMINATED
                && third.getState() == MMtelSession.STATE_TERMINATED, 5000));
        TelephonyManager tm = (TelephonyManager) DeviceHarness.app().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "+447700900111");
        while (Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity() != null) {
            // the screens that the native call brought up
        }
        ring("tel:+447700900456");
        Intent prompt = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertNotNull("the prompt opens", prompt);
        assertEquals(IncomingCallWhileOnCSActivity.class.getName(), prompt.getComponent().getClassName());
        Robolectric.buildActivity(IncomingCallWhileOnCSActivity.class, prompt).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Incoming voice call: HD Voice", Shadows.shadowOf(dialog).getTitle().toString());
    }

    /** A call from that number arrives at the stack's callback; the app sees it ringing. */
    static MMtelSession ring(String from) throws Exception {
        Constructor<MMtelSessionImpl> make = MMtelSessionImpl.class.getDeclaredConstructor();
        make.setAccessible(true);
        MMtelSessionImpl call = make.newInstance();
        call.setForcedRemoteUri(new Uri(from));
        TelephonyServiceImpl telephony = (TelephonyServiceImpl) ServiceLocator.getClient().getService("telephony");
        Method onIncomingCall = TelephonyServiceImpl.class.getDeclaredMethod("onIncomingCall", MMtelSessionImpl.class);
        onIncomingCall.setAccessible(true);
        onIncomingCall.invoke(telephony, call);
        assertTrue("the call rings", DeviceHarness.waitFor(() -> VoiceCallHandler.getInstance().getRingingCall() != null, 5000));
        MMtelSession ringing = VoiceCallHandler.getInstance().getRingingCall();
        assertNotNull(ringing);
        assertEquals(call.getSessionId(), ringing.getSessionId());
        return ringing;
    }
}
