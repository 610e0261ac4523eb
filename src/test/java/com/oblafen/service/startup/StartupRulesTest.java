package com.oblafen.service.startup;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import oblafen.config.ConfigLoader;

/** The start-up steps that stop on a simple rule, each reporting its own failure code. */
@RunWith(RobolectricTestRunner.class)
public class StartupRulesTest {

    private final int[] failed = {0};

    @Before
    public void setUp() {
        DeviceHarness.prepare();
        SettingsStore.init(DeviceHarness.app());
    }

    private int runStartup() throws Exception {
        StartupCallback callback = new StartupCallback() {
            @Override
            public void onSucceeded() {
                failed[0] = -1;
            }

            @Override
            public void onFailed(int errorCode, String exceptionMessage) {
                failed[0] = errorCode;
            }
        };
        new StartupTask(DeviceHarness.app(), null, ConfigLoader.loadStackConfig(DeviceHarness.app()), callback, false).run();
        return failed[0];
    }

    @Test
    public void blockedRcsServiceStopsStartupWithCode19() throws Exception {
        // what OblafenApiController.disableImsService stores after provisioning fault 18
        SettingsStore.getInstance().putString("RCS_SERVICE_BLOCKED", "18");
        SettingsStore.getInstance().commit();
        SettingsStore.init(DeviceHarness.app());

        assertEquals(19, runStartup());
    }

    @Test
    public void airplaneModeWithoutNetworkStopsStartupWithCode31() throws Exception {
        // StartupTask reads the moved System key, which a device answers from Settings.Global;
        // Robolectric keeps the two tables apart, so the key is set where the task reads it.
        Settings.System.putInt(DeviceHarness.app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Shadows.shadowOf((ConnectivityManager) DeviceHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        assertEquals(31, runStartup());
    }
}
