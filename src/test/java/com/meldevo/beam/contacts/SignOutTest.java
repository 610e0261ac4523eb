package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.ProfileFragment;
import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.beam.signin.SignInPagerAdapter;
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
import oblafen.config.ConfigLoader;

/**
 * Own profile: the sign-out row, once confirmed, signs the stack out and deprovisions it, closes
 * the screen, and the app's next start is the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void profileSignOutEndsRegistrationAndReturnsToSignIn() throws Exception {
        DeviceHarness.startServiceReady();
        // The sign-out row is the plain profile tab's (ProfileFragment): the product variant
        // without profile-vcard-enabled, set on the loaded config in the test's own code.
        ConfigLoader.loadStackConfig(DeviceHarness.app()).profileListEnabled = false;
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_PROFILE);
        ProfileFragment profile = DeviceHarness.page(home, ProfileFragment.class);
        assertNotNull("the profile tab shows", profile);
        OblafenClient client = ServiceLocator.getClient();
        assertNotEquals("registered", 0, client.getConnectionState());

        profile.getView().findViewById(R.id.profile_force_close_area).performClick();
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

        // There the welcome page greets the user back by the number signed out, with its start
        // button, and "Not <number>? Change account" goes on to the sign-in's next page.
        SignInServiceActivity signIn = Robolectric.buildActivity(SignInServiceActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) signIn.findViewById(R.id.signin_pager);
        Fragment welcome = ((SignInPagerAdapter) pager.getAdapter()).fragments.get(0);
        assertTrue(DeviceHarness.waitFor(() -> welcome.getView() != null, 10000));
        assertEquals("Welcome, +44 7700 900123", shown((TextView) welcome.getView().findViewById(R.id.welcome_name)).getText().toString());
        shown(welcome.getView().findViewById(R.id.start_button));
        TextView changeAccount = shown((TextView) welcome.getView().findViewById(R.id.change_account_txt));
        assertTrue(changeAccount.getText().toString().startsWith("Not +44 7700 900123?"));
        changeAccount.performClick();
        assertNotEquals("the sign-in goes on", 0, pager.getCurrentItem());
    }

    /** The view, once it shows with its size as a user sees it. */
    private static <T extends View> T shown(T view) {
        ShadowLooper.idleMainLooper();
        assertTrue("shows", view.isShown() && view.getHeight() > 0);
        return view;
    }
}
