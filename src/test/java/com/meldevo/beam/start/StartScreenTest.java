package com.meldevo.beam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.OblafenApiController;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start on a new install, with the licence check in force (the stand-in refuses). */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void launcherReachesSignInAndShowsLicenceFailure() throws Exception {
        DeviceHarness.prepare();
        Screens.open(Screens.launcher());
        // Start-up ends at the licence step (code 2) before the sign-in screen opens: it shows there.
        assertTrue(Screens.waitFor(() -> OblafenApiController.getInstance() != null
                && OblafenApiController.getInstance().getStartupFaultId() == 2, 20000));
        Intent next = Screens.nextStarted();
        assertEquals(SignInServiceActivity.class.getName(), next.getComponent().getClassName());
        Activity signIn = Screens.open(next);

        // The first page (welcome) shows, with the licence failure over it.
        ViewPager pager = (ViewPager) signIn.findViewById(R.id.signin_pager);
        assertTrue(Screens.waitFor(() -> Screens.showingDialog() != null, 20000));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertTrue(Screens.texts(pager).contains(signIn.getString(R.string.signin_start_button)));
        assertTrue(Screens.texts(Screens.showingDialog().getWindow().getDecorView())
                .contains("Could not connect to the version server"));
    }
}
