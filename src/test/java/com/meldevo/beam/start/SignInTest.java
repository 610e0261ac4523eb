package com.meldevo.beam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.signin.SignInPagerAdapter;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.OblafenController;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import oblafen.provisioning.ProvisioningManager;

/** Sign-in by SMS behind the licence check: the pages of SignInServiceActivity, driven as a user. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static void tap(View control) {
        ShadowLooper.idleMainLooper();
        assertTrue("the control shows", control.isShown() && control.getHeight() > 0);
        control.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void phoneNumberAndOtpReachHome() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        Screens.open(Screens.launcher());
        Activity signIn = Screens.open(Screens.nextStarted());
        ViewPager pager = (ViewPager) signIn.findViewById(R.id.signin_pager);
        SignInPagerAdapter pages = (SignInPagerAdapter) pager.getAdapter();

        // The service asks for the number (SMS step 2) while the welcome page shows: it stays.
        assertTrue(Screens.waitFor(() -> ServiceLocator.getClient() != null && ((ProvisioningManager) ServiceLocator.getClient()
                .getService("ProvisioningManager")).getSMSProvisioningStep() == 2, 20000));
        Screens.waitFor(() -> false, 500);
        assertEquals(0, pager.getCurrentItem());

        // The welcome page's terms text opens the terms page over it, with room for the page; Back closes it.
        tap(Screens.signInPage(signIn, 0).findViewById(R.id.prov_terms_and_conditions_text));
        Dialog terms = ShadowDialog.getLatestDialog();
        WebView page = terms.findViewById(R.id.web_view);
        assertEquals(signIn.getString(R.string.terms_and_conditions_url), Shadows.shadowOf(page).getLastLoadedUrl());
        assertTrue("the terms page has the room", page.getMeasuredHeight() > 0);
        tap(terms.findViewById(R.id.back_text));
        assertFalse(terms.isShowing());

        // Welcome, then the permissions (each allowed), lead to the phone page; empty, it sends nothing.
        View phonePage = Screens.passWelcomeAndPermissions(signIn);
        ((EditText) phonePage.findViewById(R.id.phone_number_edit_text)).setText("");
        assertFalse(phonePage.findViewById(R.id.submit_button).isEnabled());
        ((EditText) phonePage.findViewById(R.id.phone_number_prefix)).setText("44");
        ((EditText) phonePage.findViewById(R.id.phone_number_edit_text)).setText(DeviceHarness.PHONE);
        phonePage.findViewById(R.id.submit_button).performClick();
        Screens.showingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The network sends the code by SMS (step 4): the OTP page shows; any code is accepted.
        assertTrue(Screens.waitFor(() -> pager.getCurrentItem() == 3, 20000));
        View otpPage = pages.fragments.get(3).getView();
        ((EditText) otpPage.findViewById(R.id.otp_edit_text)).setText("123456");
        otpPage.findViewById(R.id.submit_button).performClick();
        assertEquals(4, pager.getCurrentItem()); // loading, until the service is ready

        // Ready: sign-in finishes and the home screen opens with its tabs.
        assertTrue(Screens.waitFor(() -> BeamApp.isServiceReady() && signIn.isFinishing(), 30000));
        // The network hands back the identity in international form: the page's prefix digits and number, "+" in front.
        assertEquals(DeviceHarness.MY_URI, OblafenController.getInstance().getLocalUserUri());
        Intent next = Screens.nextStarted();
        assertNotNull(next);
        assertEquals(HomeActivityPager.class.getName(), next.getComponent().getClassName());
        HomeActivityPager home = Screens.open(next);
        ViewPager homePager = (ViewPager) home.findViewById(R.id.pager);
        assertNotNull(homePager);
        assertTrue(homePager.getAdapter().getCount() >= 3);
    }
}
