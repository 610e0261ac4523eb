package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.beam.BeamSettingsActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.SettingsCallForwardingActivity;
import com.meldevo.beam.SettingsCallSetActivity;
import com.meldevo.beam.SettingsCallerIDActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import oblafen.mmtel.TasCDIVRule;
import oblafen.mmtel.TasXdms;

/**
 * Call forwarding over XCAP/TAS: rules set from the call settings screen (always 900, unreachable
 * 901, no reply 902) reach the TAS XDMS document and read back, on the screen opened again. The
 * caller ID hidden on its screen (settings, call settings, caller ID) is held by the TAS.
 */
@RunWith(RobolectricTestRunner.class)
public class CallForwardingTest {

    @Test
    public void forwardingRulesSetOnScreenReachTasAndReadBack() throws Exception {
        DeviceHarness.startServiceReady();
        // the app joins the SDK in the service behind its first screen
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(() -> BeamApp.isProvisioned() && OblafenController.getInstance().getTelephony() != null, 10000));
        SettingsCallForwardingActivity screen = open();
        setRule(screen, R.id.unconditional_menu, "900");
        setRule(screen, R.id.unreachable_menu, "901");
        setRule(screen, R.id.unanswered_menu, "902");

        TasXdms tas = OblafenController.getInstance().getTelephony().getTasXdms();
        assertTrue(DeviceHarness.waitFor(() -> tas.getCDIVRuleByType(16) != null, 5000));
        assertTrue(tas.fetchDoc());
        assertTarget(tas, 1, "900");
        assertTarget(tas, 4, "901");
        assertTarget(tas, 16, "902");
        assertEquals("busy stays off", null, tas.getCDIVRuleByType(8));

        // the screen opened again reads the rules back from the server
        SettingsCallForwardingActivity again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.unconditional_switch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.unreachable_switch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.unanswered_switch)).isChecked());
        assertTrue(!((CheckBox) again.findViewById(R.id.busy_switch)).isChecked());
        assertTrue(((TextView) again.findViewById(R.id.unanswered_subtitle)).getText().toString().contains("902"));
    }

    @Test
    public void callerIdHiddenOnScreenReachesTas() throws Exception {
        DeviceHarness.startServiceReady();
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        Shadows.shadowOf(home).clickMenuItem(2); // Settings
        BeamSettingsActivity hub = Robolectric.buildActivity(BeamSettingsActivity.class, next(BeamSettingsActivity.class)).setup().get();
        PreferenceScreen[] root = new PreferenceScreen[1];
        assertTrue("the hub shows its settings", DeviceHarness.waitFor(() -> {
            Fragment page = hub.getFragmentManager().findFragmentById(android.R.id.content);
            root[0] = page instanceof PreferenceFragment ? ((PreferenceFragment) page).getPreferenceScreen() : null;
            return root[0] != null;
        }, 5000));
        tap(root[0], "SETTING_CALL_SET_KEY");
        SettingsCallSetActivity callSettings = Robolectric.buildActivity(SettingsCallSetActivity.class, next(SettingsCallSetActivity.class)).setup().get();
        tap(callSettings.getPreferenceScreen(), SettingsCallSetActivity.callerIdKey);
        SettingsCallerIDActivity callerId = Robolectric.buildActivity(SettingsCallerIDActivity.class, next(SettingsCallerIDActivity.class)).setup().get();
        tap(callerId.getPreferenceScreen(), SettingsCallerIDActivity.origRestrictionKey);
        AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = choices.getListView();
        list.performItemClick(null, 0, list.getAdapter().getItemId(0)); // Hidden
        ShadowLooper.idleMainLooper();

        TasXdms tas = OblafenController.getInstance().getTelephony().getTasXdms();
        assertTrue(tas.fetchDoc());
        assertEquals("my number is hidden", 0, tas.getOIR());
        assertEquals("the number when I answer stays the network's", 2, tas.getTIR());
        // the lists show the values the TAS holds
        assertEquals("0", ((ListPreference) callerId.findPreference(SettingsCallerIDActivity.origRestrictionKey)).getValue());
        assertEquals("2", ((ListPreference) callerId.findPreference(SettingsCallerIDActivity.termRestrictionKey)).getValue());
    }

    /** The activity of that class that the app started last. */
    private static Intent next(Class<?> screen) {
        Intent started = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " opens", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** A tap on the row of the preference with that key. */
    private static void tap(PreferenceScreen screen, String key) {
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                screen.onItemClick(null, null, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(key + " is not listed");
    }

    /** Opens the screen and waits until it has read the settings (its progress dialog closes). */
    private static SettingsCallForwardingActivity open() {
        ActivityController<SettingsCallForwardingActivity> c = Robolectric.buildActivity(SettingsCallForwardingActivity.class).setup();
        SettingsCallForwardingActivity screen = c.get();
        assertTrue("the settings are read", DeviceHarness.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing();
        }, 8000));
        return screen;
    }

    private static void setRule(SettingsCallForwardingActivity screen, int row, String number) {
        // the rule's row, tapped where it shows with its size
        View menu = screen.findViewById(row);
        ShadowLooper.idleMainLooper();
        assertTrue("the row shows", menu.isShown() && menu.getHeight() > 0);
        menu.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.forwarding_edittext)).setText(number);
        // Forward, tapped where it shows with its size and its word
        TextView enable = (TextView) dialog.findViewById(R.id.forwarding_enable_btn);
        ShadowLooper.idleMainLooper();
        assertTrue("Forward shows", enable.isShown() && enable.getHeight() > 0);
        assertEquals(screen.getString(R.string.settings_call_forwarding_enable_btn), enable.getText().toString());
        enable.performClick();
        // the rule is saved on its own thread; its progress dialog closes when it is done
        assertTrue("the rule is saved", DeviceHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    private static void assertTarget(TasXdms tas, int type, String number) {
        TasCDIVRule rule = tas.getCDIVRuleByType(type);
        assertNotNull("rule " + type, rule);
        assertTrue(rule.target, rule.target.contains(number));
    }
}
