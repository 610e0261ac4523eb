package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.app.Fragment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.meldevo.beam.BeamSettingsActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.SettingsChatActivity;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings hub, opened from the home screen's menu: it shows the service's settings, and opens a
 * settings screen by its key (the chat entry opens the chat settings).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    /** Home -> menu -> Settings, as a user opens the hub; returns its preference screen once shown. */
    private static PreferenceScreen openHub(BeamSettingsActivity[] hub) throws Exception {
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        Shadows.shadowOf(home).clickMenuItem(2); // Settings
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(BeamSettingsActivity.class.getName(), opened.getComponent().getClassName());
        hub[0] = Robolectric.buildActivity(BeamSettingsActivity.class, opened).setup().get();
        PreferenceScreen[] root = new PreferenceScreen[1];
        assertTrue("the hub shows its settings", DeviceHarness.waitFor(() -> {
            Fragment page = hub[0].getFragmentManager().findFragmentById(android.R.id.content);
            root[0] = page instanceof PreferenceFragment ? ((PreferenceFragment) page).getPreferenceScreen() : null;
            return root[0] != null;
        }, 5000));
        return root[0];
    }

    /** The "Beam service" box shows what the service holds once the settings binder is connected. */
    @Test
    public void serviceBoxShowsTheServiceSetting() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        PreferenceScreen root = openHub(new BeamSettingsActivity[1]);
        CheckBoxPreference box = (CheckBoxPreference) root.findPreference("SETTING_JOYN_SERVICE_KEY");
        assertTrue("the service holds RCS_SERVICE_ENABLED=true", DeviceHarness.waitFor(box::isChecked, 5000));
    }

    @Test
    public void chatEntryOpensChatSettings() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        BeamSettingsActivity[] hub = new BeamSettingsActivity[1];
        PreferenceScreen root = openHub(hub);
        ListAdapter adapter = root.getRootAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && "SETTING_CHAT_KEY".equals(((Preference) item).getKey())) {
                position = i;
            }
        }
        assertTrue("the hub lists the chat settings", position >= 0);
        root.onItemClick(null, null, position, adapter.getItemId(position)); // a click on its row
        ShadowLooper.idleMainLooper();

        Intent opened = Shadows.shadowOf(hub[0]).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SettingsChatActivity.class.getName(), opened.getComponent().getClassName());
    }
}
