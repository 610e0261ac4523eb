package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.app.Fragment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.meldevo.beam.BeamSettingsActivity;
import com.meldevo.beam.SettingsChatActivity;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The settings hub opens a settings screen by its key: the chat entry opens the chat settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    @Test
    public void chatEntryOpensChatSettings() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        BeamSettingsActivity hub = Robolectric.buildActivity(BeamSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceScreen[] root = new PreferenceScreen[1];
        assertTrue("the hub shows its settings", DeviceHarness.waitFor(() -> {
            Fragment page = hub.getFragmentManager().findFragmentById(android.R.id.content);
            root[0] = page instanceof PreferenceFragment ? ((PreferenceFragment) page).getPreferenceScreen() : null;
            return root[0] != null;
        }, 5000));
        ListAdapter adapter = root[0].getRootAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && "SETTING_CHAT_KEY".equals(((Preference) item).getKey())) {
                position = i;
            }
        }
        assertTrue("the hub lists the chat settings", position >= 0);
        root[0].onItemClick(null, null, position, adapter.getItemId(position)); // a click on its row
        ShadowLooper.idleMainLooper();

        Intent opened = Shadows.shadowOf(hub).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SettingsChatActivity.class.getName(), opened.getComponent().getClassName());
    }
}
