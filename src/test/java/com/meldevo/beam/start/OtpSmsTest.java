package com.meldevo.beam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.signin.SignInPagerAdapter;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import oblafen.provisioning.ProvisioningManager;

/** The OTP page: resend asks the network for a new code, and the code read from the SMS signs in. */
@RunWith(RobolectricTestRunner.class)
public class OtpSmsTest {

    @Test
    public void resendThenTheCodeFromTheSmsSignsIn() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        Screens.open(Screens.launcher());
        Activity signIn = Screens.open(Screens.nextStarted());
        ViewPager pager = (ViewPager) signIn.findViewById(R.id.signin_pager);
        SignInPagerAdapter pages = (SignInPagerAdapter) pager.getAdapter();
        View phonePage = Screens.passWelcomeAndPermissions(signIn);
        ((EditText) phonePage.findViewById(R.id.phone_number_prefix)).setText("44");
        ((EditText) phonePage.findViewById(R.id.phone_number_edit_text)).setText(DeviceHarness.PHONE);
        phonePage.findViewById(R.id.submit_button).performClick();
        Screens.showingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> pager.getCurrentItem() == 3, 20000));

        // Resend opens after 45 s; it sends the number again and a new code comes by SMS.
        ProvisioningManager provisioning = (ProvisioningManager) ServiceLocator.getClient().getService("ProvisioningManager");
        View resend = pages.fragments.get(3).getView().findViewById(R.id.resend_button);
        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
        assertTrue(resend.isEnabled());
        resend.performClick();
        assertEquals(3, provisioning.getSMSProvisioningStep());
        assertTrue(Screens.waitFor(() -> provisioning.getSMSProvisioningStep() == 4 && pager.getCurrentItem() == 3, 20000));

        // The SMS Retriever hands over the message: its code is supplied and sign-in ends on home.
        // Play services sends it holding the SMS Retriever's send permission; so does the test.
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your Beam code is 123456");
        DeviceHarness.app().sendBroadcast(sms);
        assertTrue(Screens.waitFor(() -> BeamApp.isServiceReady() && signIn.isFinishing(), 30000));
    }
}
