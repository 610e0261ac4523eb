package com.meldevo.oblafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.OblafenApiController;
import com.oblafen.service.listeners.ServiceLocator;

import java.lang.reflect.Method;

import oblafen.provisioning.ProvisioningManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A refused sign-in: the stand-in network accepts every registration, so the stack's failure
 * callback (onSignInFailed, which the native stack calls) is made here, while the start's
 * registration is signing in; the code it carries is mapped by the registration sequence.
 */
@RunWith(RobolectricTestRunner.class)
public class OblafenClientSignInFailureTest {

    private static boolean refused;

    @Test
    public void refusedSignInCodeIsMapped() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        DeviceHarness.bindService();
        assertTrue(DeviceHarness.waitFor(() -> {
            OblafenClientImpl client = ServiceLocator.getClient();
            ProvisioningManager pm = client == null ? null : (ProvisioningManager) client.getService("ProvisioningManager");
            if (pm != null && pm.getSMSProvisioningStep() == 2) {
                pm.supplySMSProvisioningNumber(DeviceHarness.COUNTRY_CODE, DeviceHarness.PHONE);
            } else if (pm != null && pm.getSMSProvisioningStep() == 4) {
                pm.supplySMSProvisioningOTP("123456");
            } else if (client != null && client.getConnectionState() == 100 && !refused) {
                refused = true;
                refuse(client, 66, 403); // the network answers the REGISTER with a refusal, code 66
            }
            return OblafenApiController.getInstance() != null && OblafenApiController.getInstance().getRegistrationFaultId() != 0;
        }, 30000));

        // stack code 66 (as 65) is reported as registration fault 6, the raw code kept for debugging
        assertEquals(6, OblafenApiController.getInstance().getRegistrationFaultId());
        assertEquals(66, OblafenApiController.getInstance().getRegistrationDebugErrorCode());
    }

    private static void refuse(OblafenClientImpl client, int error, int sipStatusCode) {
        try {
            Method m = OblafenClientImpl.class.getDeclaredMethod("onSignInFailed", int.class, String.class, int.class);
            m.setAccessible(true);
            m.invoke(client, error, "tid-1", sipStatusCode);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
