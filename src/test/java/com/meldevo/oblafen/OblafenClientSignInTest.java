package com.meldevo.oblafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.OblafenApiController;
import com.oblafen.service.listeners.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblafen.ConnectionStateListener;
import oblafen.OblafenClient;
import oblafen.provisioning.ProvisioningManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client's account lifecycle on the stand-in: SMS provisioning (number, then the code the
 * network sent), registration, sign-out. The service starts once for the class.
 */
@RunWith(RobolectricTestRunner.class)
public class OblafenClientSignInTest {

    /** The SMS provisioning steps that asked the user for input, in order, during the start. */
    private static final List<Integer> steps = new ArrayList<>();

    private static OblafenClient client() throws Exception {
        if (ServiceLocator.getClient() != null) {
            return ServiceLocator.getClient();
        }
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        DeviceHarness.bindService();
        assertTrue(DeviceHarness.waitFor(() -> {
            ProvisioningManager pm = ServiceLocator.getClient() == null ? null
                    : (ProvisioningManager) ServiceLocator.getClient().getService("ProvisioningManager");
            int step = pm == null ? 0 : pm.getSMSProvisioningStep();
            if (step == 2 && !steps.contains(2)) {
                steps.add(2);
                pm.supplySMSProvisioningNumber(DeviceHarness.COUNTRY_CODE, DeviceHarness.PHONE);
            } else if (step == 4 && !steps.contains(4)) {
                steps.add(4);
                pm.supplySMSProvisioningOTP("123456");
            }
            return OblafenApiController.getInstance() != null && OblafenApiController.getInstance().getServiceState() == 4;
        }, 30000));
        return ServiceLocator.getClient();
    }

    @Test
    public void smsProvisioningTakesNumberThenCode() throws Exception {
        OblafenClient client = client();
        // the number was asked for (2), then the code sent by SMS (4); then provisioned and registered
        assertEquals(Arrays.asList(2, 4), steps);
        assertTrue(client.isProvisioned());
        assertEquals(DeviceHarness.MY_URI, ((OblafenClientImpl) client).getLocalUserUri());
    }

    @Test
    public void signOutEndsTheRegistration() throws Exception {
        OblafenClient client = client();
        List<Integer> states = new ArrayList<>();
        ((OblafenClientImpl) client).addConnectionStateListener(new ConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(int state) {
                states.add(state);
            }
        });
        client.signOut();

        assertEquals(0, client.getConnectionState());
        // listeners hear "signing out" (50), then "signed out" (0)
        assertTrue(DeviceHarness.waitFor(() -> states.contains(0), 5000));
        assertEquals(Arrays.asList(50, 0), states);
    }
}
