package com.meldevo.portal;

import static org.junit.Assert.assertTrue;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.OblafenController;
import com.oblafen.service.listeners.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oblafen.ConnectionStateListener;

/**
 * The stack's connection state reaches the screens: the service broadcasts each change
 * (CONNECTION_STATE_CHANGED), and the UI's receiver hands it to the ListenerManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStateEventsTest {

    @Test
    public void signInAndSignOutReachAScreenRegisteredInTheListenerManager() throws Exception {
        DeviceHarness.passLicenceCheck();
        ((BeamApp) DeviceHarness.app()).init();
        List<Integer> states = new CopyOnWriteArrayList<>();
        OblafenController.getInstance().getListener().addListener(new ConnectionStateListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }
        });

        DeviceHarness.startServiceReady();
        // 256: signed in and connected.
        assertTrue("states seen: " + states, DeviceHarness.waitFor(() -> states.contains(256), 10000));

        // The stack signs out: state 0, disconnected.
        ServiceLocator.getClient().signOut();
        assertTrue("states seen: " + states,
                DeviceHarness.waitFor(() -> states.lastIndexOf(0) > states.indexOf(256), 10000));
    }
}
