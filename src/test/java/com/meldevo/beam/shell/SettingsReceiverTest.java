package com.meldevo.beam.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;

import com.meldevo.beam.serviceui.SettingsReceiver;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.settings.MonitoringStub;
import com.oblafen.service.settings.OblafenSettingsBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicReference;

/**
 * SettingsReceiver LOAD_SETTINGS with fileUrl: the file's credentials reach the service's
 * settings binder (com.oblafen.service.settings) and read back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsReceiverTest {

    @Test
    public void loadSettingsPushesFileCredentialsToService() throws Exception {
        DeviceHarness.prepare();
        Context app = DeviceHarness.app();
        // A device with its external storage mounted (Robolectric's default is removed).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "beam_settings.txt");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write("; test account\nUser=sip:alice@Summit-ACS\nPass=secret1\nAuthUser=alice_auth\n");
        }

        app.sendBroadcast(new Intent("com.meldevo.beam.serviceui.intent.action.LOAD_SETTINGS")
                .setClass(app, SettingsReceiver.class).putExtra("fileUrl", "beam_settings.txt"));

        AtomicReference<OblafenSettingsBinder> settings = new AtomicReference<>();
        Intent bind = new Intent("com.oblafen.service.settings").setPackage(app.getPackageName());
        app.bindService(bind, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                settings.set(MonitoringStub.asInterface(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);

        boolean loaded = DeviceHarness.waitFor(() -> {
            try {
                return settings.get() != null && "secret1".equals(settings.get().getSetting("IMS_PASSWORD"));
            } catch (Exception e) {
                return false;
            }
        }, 15000);
        assertTrue("the password reached the service", loaded);
        // "User=" drops the first four characters of the name ("sip:") and keeps the config after '@'.
        assertEquals("alice", settings.get().getSetting("IMS_USERNAME"));
        assertEquals("alice_auth", settings.get().getSetting("IMS_AUTH_USER"));
    }
}
