package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldevo.beam.UserAgreementActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * End-user message from the network: the stack's callback (the test's own call, as the network
 * would send it) opens the agreement over the app, and accepting it goes through the settings
 * binder to the stack.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {

    @Test
    public void networkAgreementAcceptedReachesStackThroughSettingsBinder() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isProvisioned, 10000));

        Object client = ServiceLocator.getClient();
        Method callback = client.getClass().getDeclaredMethod("onEndUserMessage",
                String.class, int.class, String.class, String.class, int.class);
        callback.setAccessible(true);
        callback.invoke(client, "eum-7", 2, "Terms of use", "Please accept the new terms.", 0);

        Intent[] shown = new Intent[1];
        assertTrue("the agreement opens", DeviceHarness.waitFor(() -> {
            Intent next = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && UserAgreementActivity.class.getName().equals(next.getComponent().getClassName())) {
                shown[0] = next;
            }
            return shown[0] != null;
        }, 5000));

        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, shown[0]).setup().get();
        assertTrue("the agreement shows once the settings binder is bound", DeviceHarness.waitFor(() ->
                ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please accept the new terms.", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the stack is told", DeviceHarness.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l ->
                l.msg.contains("OblafenClientImpl: acceptEndUserMessage: msgId=eum-7")), 5000));
        assertTrue(agreement.isFinishing());
    }
}
