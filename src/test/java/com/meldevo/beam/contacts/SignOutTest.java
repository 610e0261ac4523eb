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
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.ProfileFragment;
import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.signin.SignInPagerAdapter;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.oblafen.service.OblafenService;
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
import oblafen.provisioning.ProvisioningManager;

/**
 * Own profile: the sign-out row, once confirmed, signs the stack out and deprovisions it, closes
 * the screen, and the app's next start is the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void profileSignOutEndsRegistrationAndReturnsToSignIn() throws Exception {
        // The app binds its service itself, its only client as on a device; the test answers the SMS sign-in.
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        assertTrue(DeviceHarness.signInUntil(BeamApp::isServiceReady, 30000));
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
        // Android hands the service the sign-out the app sent it (Robolectric only records it); its
        // last client gone, the service ends, and the next start binds a new one, as on a device.
        Intent signOut;
        do {
            signOut = Shadows.shadowOf(DeviceHarness.app()).getNextStartedService();
        } while (!"com.oblafen.service.SIGN_OUT".equals(signOut.getAction()));
        Robolectric.buildService(OblafenService.class, signOut).create().startCommand(0, 1).destroy();
        // The process ended with it. The next start checks the permissions that the first sign-in's
        // permissions page asked for: the user allowed them there.
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(PermissionController.startupPermissions);
        HomeActivityPager next = Robolectric.buildActivity(HomeActivityPager.class).setup().get();
        Intent started = Shadows.shadowOf(next).getNextStartedActivity();
        assertEquals(SignInServiceActivity.class.getName(), started.getComponent().getClassName());

        // There the welcome page greets the user back by the number signed out, offers to change
        // account, and its start button signs that number in again (the code the network sends by SMS).
        SignInServiceActivity signIn = Robolectric.buildActivity(SignInServiceActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) signIn.findViewById(R.id.signin_pager);
        Fragment welcome = ((SignInPagerAdapter) pager.getAdapter()).fragments.get(0);
        assertTrue(DeviceHarness.waitFor(() -> welcome.getView() != null, 10000));
        assertEquals("Welcome, +44 7700 900123", shown((TextView) welcome.getView().findViewById(R.id.welcome_name)).getText().toString());
        TextView changeAccount = shown((TextView) welcome.getView().findViewById(R.id.change_account_txt));
        assertTrue(changeAccount.getText().toString().startsWith("Not +44 7700 900123?"));
        assertTrue("the service asks for the number", DeviceHarness.waitFor(() -> ServiceLocator.getClient() != null
                && ((ProvisioningManager) ServiceLocator.getClient().getService("ProvisioningManager")).getSMSProvisioningStep() == 2, 20000));
        shown(welcome.getView().findViewById(R.id.start_button)).performClick();
        assertTrue("the code page shows", DeviceHarness.waitFor(() -> pager.getCurrentItem() == 3, 20000));
        View otpPage = ((SignInPagerAdapter) pager.getAdapter()).fragments.get(3).getView();
        ((EditText) otpPage.findViewById(R.id.otp_edit_text)).setText("123456");
        shown(otpPage.findViewById(R.id.submit_button)).performClick();
        assertTrue("signed in again", DeviceHarness.waitFor(() -> BeamApp.isServiceReady() && signIn.isFinishing(), 30000));
        assertNotEquals("registered", 0, ServiceLocator.getClient().getConnectionState());
    }

    /** The view, once it shows with its size as a user sees it. */
    private static <T extends View> T shown(T view) {
        ShadowLooper.idleMainLooper();
        assertTrue("shows", view.isShown() && view.getHeight() > 0);
        return view;
    }
}
