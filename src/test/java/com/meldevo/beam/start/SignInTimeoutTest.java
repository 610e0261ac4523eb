package com.meldevo.beam.start;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.standin.ImsNetwork;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * A sign-in that the network leaves unanswered: the stack's sign-in timer runs out and the stack
 * reports it (async error 2); the service hands it to the app's receiver, which has the sign-in
 * screen retry; once the network answers, the sign-in completes.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTimeoutTest {

    @Test
    public void stackTimeoutReachesTheAppAndSignInGoesOn() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        Screens.open(Screens.launcher());
        SignInServiceActivity signIn = Screens.open(Screens.nextStarted());
        assertTrue(Screens.waitFor(() -> ServiceLocator.getClient() != null, 20000));
        ImsNetwork.holdRegistration(true);

        assertTrue("the stack's error reaches the app", DeviceHarness.signInUntil(() -> {
            for (Intent sent : Shadows.shadowOf(DeviceHarness.app()).getBroadcastIntents()) {
                if ("com.oblafen.service.ASYNC_ERROR".equals(sent.getAction()) && sent.getIntExtra("error_code", 0) == 2) {
                    return true;
                }
            }
            return false;
        }, 30000));

        ImsNetwork.holdRegistration(false);
        assertTrue("signed in once the network answers", Screens.waitFor(BeamApp::isServiceReady, 20000));
        // The app closes the sign-in on its main thread once the service is ready.
        assertTrue(Screens.waitFor(signIn::isFinishing, 5000));
    }
}
