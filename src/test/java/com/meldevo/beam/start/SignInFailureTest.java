package com.meldevo.beam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.meldevo.beam.BeamSettingsActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.SettingsStore;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A sign-in failure gets the dialog version of its code: here the one with a settings button. */
@RunWith(RobolectricTestRunner.class)
public class SignInFailureTest {

    @Test
    public void rcsServiceSwitchedOffOffersBeamSettings() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        // The user switched the RCS service off before (what the settings' switch stores).
        SettingsStore.init(DeviceHarness.app());
        SettingsStore.getInstance().putString("RCS_SERVICE_ENABLED", "false");
        SettingsStore.getInstance().commit();
        Screens.open(Screens.launcher());
        Activity signIn = Screens.open(Screens.nextStarted());
        View phonePage = Screens.passWelcomeAndPermissions(signIn);
        ((EditText) phonePage.findViewById(R.id.phone_number_prefix)).setText("44");
        ((EditText) phonePage.findViewById(R.id.phone_number_edit_text)).setText(DeviceHarness.PHONE);
        phonePage.findViewById(R.id.submit_button).performClick();
        Screens.showingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View otpPage = Screens.signInPage(signIn, 3);
        ((EditText) otpPage.findViewById(R.id.otp_edit_text)).setText("123456");
        otpPage.findViewById(R.id.submit_button).performClick();

        // Registration stops at code 10: the dialog's Settings button opens Beam's settings.
        assertTrue(Screens.waitFor(() -> Screens.showingDialog() != null
                && Screens.showingDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE, 30000));
        AlertDialog dialog = Screens.showingDialog();
        assertEquals(signIn.getString(R.string.dialog_settings), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(() -> !dialog.isShowing(), 2000);
        Intent next = Screens.nextStarted();
        assertEquals(BeamSettingsActivity.class.getName(), next.getComponent().getClassName());
    }
}
