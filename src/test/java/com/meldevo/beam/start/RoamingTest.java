package com.meldevo.beam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.meldevo.beam.AllowRoamingDialogActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.SettingsStore;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Signing in while roaming, with the roaming check on: registration stops at fault 12 and the app
 * asks whether to sign in anyway; "Sign in" allows RCS in roaming, also after the user left the
 * dialog for another app and came back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamingTest {

    @Test
    public void roamingFaultAsksToSignInAnyway() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        Shadows.shadowOf((TelephonyManager) DeviceHarness.app().getSystemService(Context.TELEPHONY_SERVICE))
                .setIsNetworkRoaming(true);
        Screens.open(Screens.launcher());
        Screens.open(Screens.nextStarted());

        // The app hands the dialog to Android's alarm manager (ActivityTracker.startPendingIntent),
        // which Robolectric keeps but never fires: the test fires it when it is due, as Android does.
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) DeviceHarness.app().getSystemService(Context.ALARM_SERVICE));
        assertTrue("the roaming dialog is scheduled", DeviceHarness.signInUntil(() -> !alarms.getScheduledAlarms().isEmpty(), 30000));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(Screens.waitFor(() -> alarm.triggerAtTime <= System.currentTimeMillis(), 1000));
        alarms.fireAlarm(alarm);
        Intent started = Screens.nextStarted();
        assertNotNull(started);
        assertEquals(AllowRoamingDialogActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<AllowRoamingDialogActivity> controller =
                Robolectric.buildActivity(AllowRoamingDialogActivity.class, started).setup();
        AllowRoamingDialogActivity screen = controller.get();

        AlertDialog dialog = Screens.showingDialog();
        assertNotNull("the roaming dialog shows", dialog);
        assertEquals(screen.getString(R.string.signin_roaming, screen.getString(R.string.app_name)),
                Shadows.shadowOf(dialog).getMessage().toString());
        // The user leaves for another app and comes back to the dialog before answering it.
        controller.pause().stop();
        controller.restart().resume();
        Screens.waitFor(() -> false, 300);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("RCS is allowed in roaming", Screens.waitFor(() -> screen.isFinishing()
                && SettingsStore.getInstance().getBoolean("ALLOW_RCS_IN_ROAMING"), 3000));
    }
}
