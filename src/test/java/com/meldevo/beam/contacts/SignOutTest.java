package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.ProfileFragment;
import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import oblafen.OblafenClient;

/**
 * Own profile: the sign-out row, once confirmed, signs the stack out and deprovisions it, closes
 * the screen, and the app's next start is the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void profileSignOutEndsRegistrationAndReturnsToSignIn() throws Exception {
        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));
        HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class,
                HomeActivityPager.createTabIntent(DeviceHarness.app(), PagerTab.PagerTabType.TAB_PROFILE)).setup().get();
        ProfileFragment[] profile = new ProfileFragment[1];
        assertTrue("the profile tab shows", DeviceHarness.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ProfileFragment && f.getView() != null) {
                    profile[0] = (ProfileFragment) f;
                }
            }
            return profile[0] != null;
        }, 10000));
        OblafenClient client = ServiceLocator.getClient();
        assertNotEquals("registered", 0, client.getConnectionState());

        profile[0].getView().findViewById(R.id.profile_force_close_area).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app stops its service 100 ms after the sign-out.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("the stack is signed out", 0, client.getConnectionState());
        assertTrue("the screen closes", home.isFinishing());
        HomeActivityPager next = Robolectric.buildActivity(HomeActivityPager.class).setup().get();
        Intent started = Shadows.shadowOf(next).getNextStartedActivity();
        assertEquals(SignInServiceActivity.class.getName(), started.getComponent().getClassName());
    }
}
