package com.meldevo.beam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.signin.SignInPagerAdapter;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The code comes as a link (…?otp=…) that opens sign-in while the OTP is awaited: it is filled in and sent. */
@RunWith(RobolectricTestRunner.class)
public class OtpLinkTest {

    @Test
    public void theCodeFromTheLinkSignsIn() throws Exception {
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

        // The link opens sign-in again: it joins the waiting service on the OTP page, with the code in.
        // The page sends the code a second after it shows, so the test notes the page as the pager
        // selects it rather than looking for it while it shows.
        Intent link = new Intent(DeviceHarness.app(), SignInServiceActivity.class)
                .setData(Uri.parse("https://beam.example/signin?otp=123456"));
        ActivityController<SignInServiceActivity> opening = Robolectric.buildActivity(SignInServiceActivity.class, link).create();
        ViewPager linkedPager = (ViewPager) opening.get().findViewById(R.id.signin_pager);
        SignInPagerAdapter linkedPages = (SignInPagerAdapter) linkedPager.getAdapter();
        boolean[] otpPageShown = new boolean[1];
        linkedPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                otpPageShown[0] |= page == 3;
            }
        });
        Activity linked = opening.start().postCreate(null).resume().visible().get();
        assertTrue(Screens.waitFor(() -> otpPageShown[0] && linkedPages.fragments.get(3).getView() != null, 20000));
        assertEquals("123456", ((EditText) linkedPages.fragments.get(3).getView().findViewById(R.id.otp_edit_text)).getText().toString());
        assertTrue(Screens.waitFor(() -> BeamApp.isServiceReady() && linked.isFinishing(), 30000));
    }
}
