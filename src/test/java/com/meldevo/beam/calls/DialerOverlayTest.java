package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.DialerNativeOverlayActivity;
import com.technologyservices.cme.R;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import oblafen.Uri;

/**
 * The RCS overlay over the native dialer: a native call with an RCS-capable number, once
 * answered, brings the overlay up over the dialer (the call listener's detector) as a strip at the
 * top that leaves the dialer's own call screen below it, and its chat action opens the chat with
 * that number.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerOverlayTest {

    private static final String NUMBER = "+447700900456";

    @Test
    public void overlayShowsOverNativeCallAndItsChatActionOpensTheChat() throws Exception {
        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(() -> BeamApp.isProvisioned() && BeamApp.getAppManager() != null, 10000));
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the number is RCS-capable: its capability query is answered
        OblafenController.getInstance().getBuddyList().discoverServiceCaps(new Uri("tel:" + NUMBER), "options");
        assertTrue(DeviceHarness.waitFor(() -> ContactHelper.getServiceCapsForNumber(DeviceHarness.app().getContentResolver(), NUMBER) != 0, 5000));

        // the native phone rings with the number and the call is answered
        TelephonyManager tm = (TelephonyManager) DeviceHarness.app().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        ShadowApplication shadowApp = Shadows.shadowOf(DeviceHarness.app());
        Intent[] shown = new Intent[1];
        assertTrue("the overlay is started", DeviceHarness.waitFor(() -> {
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null && DialerNativeOverlayActivity.class.getName().equals(next.getComponent().getClassName())) {
                shown[0] = next;
            }
            return shown[0] != null;
        }, 3000));

        DialerNativeOverlayActivity overlay = Robolectric.buildActivity(DialerNativeOverlayActivity.class, shown[0]).setup().get();
        View chat = overlay.findViewById(R.id.overlay_chat_button);
        assertTrue(!overlay.isFinishing());
        assertTrue("the chat action is offered", chat.isEnabled());
        while (shadowApp.getNextStartedActivity() != null) {
            // the detector's other starts
        }
        ShadowLooper.idleMainLooper();
        assertTrue("the chat action shows, with room to tap it", chat.isShown() && chat.getHeight() > 0);
        // a floating strip without a title bar, as high as its controls: the call screen stays below it
        assertTrue("a floating window", overlay.getWindow().isFloating());
        assertNull("no title bar", overlay.getSupportActionBar());
        int screenHeight = overlay.getResources().getDisplayMetrics().heightPixels;
        int overlayHeight = overlay.getWindow().getDecorView().getHeight();
        assertTrue(overlayHeight + " of " + screenHeight, overlayHeight > 0 && overlayHeight < screenHeight / 2);
        chat.performClick();
        Intent opened = shadowApp.getNextStartedActivity();
        assertNotNull("the chat opens", opened);
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        Uri remote = opened.getParcelableExtra("EXTRA_URI");
        assertTrue(String.valueOf(remote), remote.getAddress().contains("447700900456"));
        // the call ends: the overlay goes
        Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(overlay.isFinishing());
    }
}
