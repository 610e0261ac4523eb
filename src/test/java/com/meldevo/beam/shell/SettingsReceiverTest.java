package com.meldevo.beam.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldevo.beam.serviceui.ServiceSettingsActivity;
import com.meldevo.beam.serviceui.SettingsReceiver;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.settings.MonitoringStub;
import com.oblafen.service.settings.OblafenSettingsBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import com.technologyservices.cme.R;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicReference;

/**
 * SettingsReceiver LOAD_SETTINGS with fileUrl: the file's credentials reach the service's
 * settings binder (com.oblafen.service.settings) and read back from it; the settings editor
 * ServiceSettingsActivity writes an edited setting to the same binder.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsReceiverTest {

    @Test
    public void fileAndEditorPushSettingsToService() throws Exception {
        AtomicReference<OblafenSettingsBinder> settings =
                loadSettingsFile("; test account\nUser=sip:alice@Summit-ACS\nPass=secret1\nAuthUser=alice_auth\n", "secret1");
        // "User=" drops the first four characters of the name ("sip:") and keeps the config after '@'.
        assertEquals("alice", settings.get().getSetting("IMS_USERNAME"));
        assertEquals("alice_auth", settings.get().getSetting("IMS_AUTH_USER"));

        // The settings editor (ServiceSettingsActivity) lists the service's settings; an edit
        // there writes the setting to the service.
        ServiceSettingsActivity editor = Robolectric.buildActivity(ServiceSettingsActivity.class).setup().get();
        ListView list = editor.getListView();
        int[] position = {-1};
        DeviceHarness.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView key = row.findViewById(R.id.settings_row_key);
                if ("FT HTTP: Username".equals(key.getText().toString())) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000);
        assertTrue("the editor lists the setting", position[0] >= 0);
        Shadows.shadowOf(list).performItemClick(position[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText value = findEditText(dialog.getWindow().getDecorView());
        value.setText("ft_user");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DeviceHarness.waitFor(() -> false, 200);
        assertEquals("ft_user", settings.get().getSetting("RCS_FT_HTTP_USERNAME"));
    }

    @Test
    public void userLineWithoutNetworkConfigStillPushesTheOtherSettings() throws Exception {
        // a User line with no "@config" part
        AtomicReference<OblafenSettingsBinder> settings =
                loadSettingsFile("User=alice\nPass=secret2\nAuthUser=alice_auth\n", "secret2");
        assertEquals("alice_auth", settings.get().getSetting("IMS_AUTH_USER"));
    }

    /**
     * Writes the settings file, sends LOAD_SETTINGS for it, binds the service's settings binder and
     * asserts that the file's password reaches it; returns the binder.
     */
    private static AtomicReference<OblafenSettingsBinder> loadSettingsFile(String content, String password) throws Exception {
        DeviceHarness.prepare();
        Context app = DeviceHarness.app();
        // A device with its external storage mounted (Robolectric's default is removed).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "beam_settings.txt");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(content);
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
                return settings.get() != null && password.equals(settings.get().getSetting("IMS_PASSWORD"));
            } catch (Exception e) {
                return false;
            }
        }, 15000);
        assertTrue("the password reached the service", loaded);
        return settings;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
