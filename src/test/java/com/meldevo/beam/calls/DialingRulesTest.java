package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.testing.DeviceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Number normalisation for a call handed to the native dialer: the number is put in the local form of the network the phone is on. */
@RunWith(RobolectricTestRunner.class)
public class DialingRulesTest {

    private static void onNetwork(String operator) {
        Shadows.shadowOf((TelephonyManager) DeviceHarness.app().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperator(operator);
    }

    @Test
    public void csNumbersTakeTheLocalFormOfTheNetwork() {
        onNetwork("334020"); // Mexico: a Mexico City mobile loses its international prefix
        assertEquals("5512345678", UiCommons.formatToLocalPhoneNumber("+5215512345678"));

        onNetwork("730010"); // Chile: a mobile is dialled without +569
        assertEquals("12345678", UiCommons.formatToLocalPhoneNumber("+56912345678"));
        assertEquals("+5621234567", UiCommons.formatToLocalPhoneNumber("+5621234567"));
        assertEquals("*100#", UiCommons.formatToLocalPhoneNumber("*100#")); // codes are dialled as typed

        onNetwork("732101"); // Colombia: a foreign number goes through the 00444 carrier prefix
        assertEquals("0044414155550100", UiCommons.formatToLocalPhoneNumber("+14155550100"));

    }
}
