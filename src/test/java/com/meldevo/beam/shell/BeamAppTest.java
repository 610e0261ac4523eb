package com.meldevo.beam.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's bootstrap: BeamApp.onCreate (config, feature flags from R.bool), then the launcher
 * activity joins BeamApp.init, which binds the service; once signed in, the app is connected and
 * a forced upgrade from the stack shows its dialog on the current screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BeamAppTest {

    @Test
    public void launcherInitBindsServiceAndForcedUpgradeShowsDialog() throws Exception {
        BeamApp app = (BeamApp) DeviceHarness.app();
        Resources res = app.getResources();

        // onCreate (run by Robolectric from the manifest): config and flags, before init().
        assertNotNull(BeamApp.getOblafenConfig());
        assertEquals(res.getBoolean(R.bool.have_read_text_aloud), app.readAloudEnabled);
        assertEquals(res.getBoolean(R.bool.can_custom_ringtone), app.customRingtoneEnabled);
        assertEquals(res.getBoolean(R.bool.use_t9_search), app.t9SearchEnabled);
        assertNull("init() has not run yet", BeamApp.getInstance());

        DeviceHarness.prepare();
        DeviceHarness.passLicenceCheck();
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        assertSame("the launcher ran init()", app, BeamApp.getInstance());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("CHANNEL_MESSAGE_ID"));

        DeviceHarness.startServiceReady();
        assertTrue("the app's service binding is connected",
                DeviceHarness.waitFor(app::isOblafenServiceConnected, 10000));
        assertTrue(BeamApp.isLoggedIn());

        // The SDK's client listener reports a forced upgrade: a dialog on the current screen.
        assertNotNull(ActivityTracker.getCurrentActivity());
        app.onForceUpgrade("Update required", "Please install the new version");
        DeviceHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Please install the new version", message.getText().toString());
    }
}
