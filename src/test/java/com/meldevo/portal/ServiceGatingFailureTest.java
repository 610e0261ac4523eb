package com.meldevo.portal;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.meldevo.beam.ChatActivityForAlias;
import com.meldevo.beam.testing.DeviceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Service gating without the licence flag: the stand-in refuses the licence, the start-up fails
 * with code 2, and the waiting screen gets onServiceFailed (it finishes) instead of onServiceReady.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceGatingFailureTest {

    @Test
    public void screenGetsLicenceFailureInsteadOfReady() throws Exception {
        DeviceHarness.prepare();
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:+447700900456"))
                .setClassName(DeviceHarness.app(), ChatActivityForAlias.class.getName());
        ChatActivityForAlias screen = Robolectric.buildActivity(ChatActivityForAlias.class, sms).setup().get();

        assertTrue(DeviceHarness.waitFor(screen::isFinishing, 20000));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
