package com.meldevo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.meldevo.beam.BeamDialogActivity;
import com.meldevo.beam.ChatActivityForAlias;
import com.meldevo.beam.testing.DeviceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Service gating of a base activity, behind the licence check: a screen on OblafenActivity that
 * starts before the service is ready waits, and acts when BeamApp hands it onServiceReady.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceGatingTest {

    @Test
    public void screenWaitsForReadyThenActs() throws Exception {
        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:+447700900456"))
                .setClassName(DeviceHarness.app(), ChatActivityForAlias.class.getName());
        ChatActivityForAlias screen = Robolectric.buildActivity(ChatActivityForAlias.class, sms).setup().get();
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(screen.isFinishing());

        DeviceHarness.startServiceReady();
        assertTrue(DeviceHarness.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
        // A number without RCS capabilities gets the dialog that offers it by number.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BeamDialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+447700900456", next.getStringExtra("EXTRA_STR_INFO"));
        assertTrue(screen.isFinishing());
    }
}
