package com.oblafen.service.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meldevo.beam.testing.DeviceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings binder that OblafenService hands out for action com.oblafen.service.settings, called
 * through its proxy as the app does from its own process.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringBinderTest {

    @Test
    public void settingWrittenThroughTheBinderReadsBackAndIsKept() throws Exception {
        final IBinder[] bound = new IBinder[1];
        Intent intent = new Intent("com.oblafen.service.settings").setPackage(DeviceHarness.app().getPackageName());
        DeviceHarness.app().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(DeviceHarness.waitFor(() -> bound[0] != null, 10000));

        OblafenSettingsBinder settings = new MonitoringProxy(bound[0]);
        settings.setSetting("Timer.ReRegister", "1800");

        assertEquals("1800", settings.getSetting("Timer.ReRegister"));
        assertEquals("1800", DeviceHarness.app().getSharedPreferences("services_preferences2", Context.MODE_PRIVATE)
                .getString("Timer.ReRegister", null));
    }
}
