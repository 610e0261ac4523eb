package com.meldevo.beam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.app.Fragment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.meldevo.beam.AboutActivity;
import com.meldevo.beam.BeamSettingsActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.HotlineActivity;
import com.meldevo.beam.IncomingCallsSettingActivity;
import com.meldevo.beam.LicenseActivity;
import com.meldevo.beam.ProfileFragment;
import com.meldevo.beam.SettingsCallVideoActivity;
import com.meldevo.beam.SettingsChatActivity;
import com.meldevo.beam.SettingsContactsActivity;
import com.meldevo.beam.WifiCallSettingsActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.controllers.PortalSettings;
import com.oblafen.service.listeners.ServiceLocator;
import com.oblafen.service.listeners.SettingsStore;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings as a user reaches them: the hub, opened from the home screen's menu, shows the service's
 * settings and opens a settings screen by its key (the chat entry opens the chat settings); About
 * from the same menu shows the licence text; the profile's disclaimer row opens the hotlines; its
 * Wi-Fi calling row opens a screen that shows its rows, and call forwarding dials its short code.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    /** The next screen of that class that the app opened (skipping the permission requests in between). */
    public static Intent opened(Class<?> screen) {
        Intent next;
        while ((next = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " did not open");
    }

    /** Home -> menu -> Settings, as a user opens the hub; returns its preference screen once shown. */
    public static PreferenceScreen openHub() throws Exception {
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        Shadows.shadowOf(home).clickMenuItem(2); // Settings
        BeamSettingsActivity hub = Robolectric.buildActivity(BeamSettingsActivity.class, opened(BeamSettingsActivity.class)).setup().get();
        PreferenceScreen[] root = new PreferenceScreen[1];
        assertTrue("the hub shows its settings", DeviceHarness.waitFor(() -> {
            Fragment page = hub.getFragmentManager().findFragmentById(android.R.id.content);
            root[0] = page instanceof PreferenceFragment ? ((PreferenceFragment) page).getPreferenceScreen() : null;
            return root[0] != null;
        }, 5000));
        return root[0];
    }

    /** A tap on the row of that key, as the hub's list hands it on. */
    public static void tapRow(PreferenceScreen root, String key) {
        ListAdapter adapter = root.getRootAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                position = i;
            }
        }
        assertTrue("the hub lists " + key, position >= 0);
        root.onItemClick(null, null, position, adapter.getItemId(position));
    }

    /** The "Beam service" box shows what the service holds once the settings binder is connected. */
    @Test
    public void serviceBoxShowsTheServiceSetting() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        PreferenceScreen root = openHub();
        CheckBoxPreference box = (CheckBoxPreference) root.findPreference("SETTING_JOYN_SERVICE_KEY");
        assertTrue("the service holds RCS_SERVICE_ENABLED=true", DeviceHarness.waitFor(box::isChecked, 5000));
    }

    /**
     * The "Beam service" box unticked: the warning's Cancel puts the tick back; Continue hands the
     * service RCS_SERVICE_ENABLED=false, and the hub opened again shows the service off; ticked
     * again, it is on.
     */
    @Test
    public void serviceBoxTurnsTheServiceOff() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        PreferenceScreen root = openHub();
        CheckBoxPreference box = (CheckBoxPreference) root.findPreference("SETTING_JOYN_SERVICE_KEY");
        assertTrue(DeviceHarness.waitFor(box::isChecked, 5000));
        tapRow(root, "SETTING_JOYN_SERVICE_KEY");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("Cancel keeps the service on", box.isChecked());

        tapRow(root, "SETTING_JOYN_SERVICE_KEY");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the service holds RCS_SERVICE_ENABLED=false", DeviceHarness.waitFor(
                () -> "false".equals(SettingsStore.getInstance().getValue("RCS_SERVICE_ENABLED")), 5000));
        PreferenceScreen hub = openHub();
        CheckBoxPreference again = (CheckBoxPreference) hub.findPreference("SETTING_JOYN_SERVICE_KEY");
        DeviceHarness.waitFor(() -> false, 1000); // the settings binder connects and the box reads it
        assertFalse("the hub shows the service off", again.isChecked());

        // Ticked again, the service is on (the static store stays so for the class's other tests).
        tapRow(hub, "SETTING_JOYN_SERVICE_KEY");
        assertTrue("the service holds RCS_SERVICE_ENABLED=true again", DeviceHarness.waitFor(
                () -> "true".equals(SettingsStore.getInstance().getValue("RCS_SERVICE_ENABLED")), 5000));
    }

    /**
     * "Show all contacts" shows the shipped choice (all contacts); one tap hides the others, and
     * Settings > Contacts reads it back.
     */
    @Test
    public void showAllContactsBoxReadsAndSetsTheChoice() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        PreferenceScreen root = openHub();
        CheckBoxPreference box = (CheckBoxPreference) root.findPreference("SETTING_SHOW_ALL_CONTACT_KEY");
        assertTrue("all contacts show, as shipped", box.isChecked());
        tapRow(root, "SETTING_SHOW_ALL_CONTACT_KEY");
        tapRow(root, "SETTING_CONTACTS_KEY");
        SettingsContactsActivity contacts = Robolectric.buildActivity(SettingsContactsActivity.class,
                opened(SettingsContactsActivity.class)).setup().get();
        assertFalse("Contacts reads the choice back",
                ((CheckBoxPreference) contacts.findPreference("SETTING_SHOW_ALL_CONTACT_KEY")).isChecked());
    }

    @Test
    public void chatEntryOpensChatSettings() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        PreferenceScreen root = openHub();
        tapRow(root, "SETTING_CHAT_KEY");
        ShadowLooper.idleMainLooper();
        assertNotNull(opened(SettingsChatActivity.class));
    }

    /**
     * With HD voice and video given by the network, the hub's "Calls and video" opens its screen
     * (its own rows only, the hub's call rows are not repeated); "CS call interception" ticked and
     * "Voice call break out" unticked are read back after a restart of the app (the portal's
     * settings loaded again) and by the call code.
     */
    @Test
    public void callsAndVideoChoicesSurviveARestart() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        ServiceLocator.getClient().setConfig("beIPVoiceCallAuth", "1");
        ServiceLocator.getClient().setConfig("beIPVideoCallAuth", "1");
        PreferenceScreen root = openHub();
        tapRow(root, "SETTING_CALL_VIDEO_KEY");
        SettingsCallVideoActivity calls = Robolectric.buildActivity(SettingsCallVideoActivity.class,
                opened(SettingsCallVideoActivity.class)).setup().get();
        assertEquals(null, calls.findPreference("SETTING_CALL_SET_KEY"));
        android.widget.ListView rows = calls.getListView();
        for (String key : new String[] {"SETTING_CS_CALL_INTERCEPTION_KEY", "SETTING_VOICE_CALL_BREAK_OUT_KEY"}) {
            int position = -1;
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object item = rows.getAdapter().getItem(i);
                if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                    position = i;
                }
            }
            rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
        }
        calls.finish();

        PortalSettings.init(DeviceHarness.app()); // the app starts again: its settings are loaded anew
        SettingsCallVideoActivity again = Robolectric.buildActivity(SettingsCallVideoActivity.class).setup().get();
        assertTrue(((CheckBoxPreference) again.findPreference("SETTING_CS_CALL_INTERCEPTION_KEY")).isChecked());
        assertFalse(((CheckBoxPreference) again.findPreference("SETTING_VOICE_CALL_BREAK_OUT_KEY")).isChecked());
        assertTrue(SettingsCallVideoActivity.isCsCallInterceptionEnabled(again));
        assertFalse(PortalSettings.getInstance().getBoolean("USE_DISCOVERY_FOR_CALLS"));
    }

    /** Home menu -> About -> the menu's License item, then the License row: the licence text that the app ships (res/raw/license.txt). */
    @Test
    public void aboutShowsTheLicenceText() throws Exception {
        DeviceHarness.startServiceReady();
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        Shadows.shadowOf(home).clickMenuItem(1); // About
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opened(AboutActivity.class)).setup().get();
        Shadows.shadowOf(about).clickMenuItem(Menu.FIRST); // the menu's License item
        assertNotNull("the menu opens the licence", opened(LicenseActivity.class));
        about.findViewById(R.id.license).performClick();
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, opened(LicenseActivity.class)).setup().get();
        TextView text = licence.findViewById(R.id.license_text);
        assertTrue(text.getText().toString(), text.getText().toString().contains("End user licence agreement."));
        assertTrue(text.isShown());
    }

    /** Profile tab (without the profile list) -> disclaimer row: the hotline screen opens. */
    @Test
    public void disclaimerRowOpensTheHotlines() throws Exception {
        DeviceHarness.startServiceReady();
        BeamApp.getStackConfig().profileListEnabled = false;
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_PROFILE);
        ProfileFragment profile = DeviceHarness.page(home, ProfileFragment.class);
        View row = profile.getView().findViewById(R.id.profile_disclaimer_area);
        assertTrue(row.isShown());
        row.performClick();
        assertNotNull(opened(HotlineActivity.class));
    }

    /**
     * Profile tab (without the profile list) -> Wi-Fi calling: Close and the forwarding row show;
     * the row opens call forwarding, whose first "Turn on" (when unreachable) opens the dialer on
     * its short code.
     */
    @Test
    public void wifiCallingRowOpensCallForwarding() throws Exception {
        DeviceHarness.startServiceReady();
        BeamApp.getStackConfig().profileListEnabled = false;
        BeamApp.getConfig().wifiCallForwardEnabled = true;
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_PROFILE);
        DeviceHarness.page(home, ProfileFragment.class).getView().findViewById(R.id.profile_call_forwarding_wifi_call_area).performClick();
        WifiCallSettingsActivity wifi = Robolectric.buildActivity(WifiCallSettingsActivity.class, opened(WifiCallSettingsActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        View row = wifi.findViewById(R.id.wifi_call_settings_incoming_edit_btn);
        assertTrue(row.getHeight() > 0 && wifi.findViewById(R.id.close_btn).getWidth() > 0);
        row.performClick();
        IncomingCallsSettingActivity forwarding = Robolectric.buildActivity(IncomingCallsSettingActivity.class,
                opened(IncomingCallsSettingActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        View on = forwarding.findViewById(R.id.incoming_calls_setting_unreachable_enable_btn);
        assertTrue(on.isShown() && on.getHeight() > 0 && forwarding.findViewById(R.id.footer_hint).getHeight() > 0);
        on.performClick();
        Intent dial = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + android.net.Uri.encode("**62*9434#"), dial.getDataString());
    }
}
