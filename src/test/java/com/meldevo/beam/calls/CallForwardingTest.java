package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.beam.SettingsCallForwardingActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import oblafen.mmtel.TasCDIVRule;
import oblafen.mmtel.TasXdms;

/**
 * Call forwarding over XCAP/TAS: rules set from the call settings screen (always 900, unreachable
 * 901, no reply 902) reach the TAS XDMS document and read back, on the screen opened again.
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
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.forwarding_edittext)).setText(number);
        dialog.findViewById(R.id.forwarding_enable_btn).performClick();
        // the rule is saved on its own thread; its progress dialog closes when it is done
        assertTrue("the rule is saved", DeviceHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    private static void assertTarget(TasXdms tas, int type, String number) {
        TasCDIVRule rule = tas.getCDIVRuleByType(type);
        assertNotNull("rule " + type, rule);
        assertTrue(rule.target, rule.target.contains(number));
    }
}
