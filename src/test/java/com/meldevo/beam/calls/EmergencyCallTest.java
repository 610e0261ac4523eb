package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.KeypadFragment;
import com.meldevo.beam.OutTheBoxActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * An emergency number dialled on the keypad goes to the phone's own dialer; when the user comes
 * back to the app (it was stopped while the dialer covered it) the emergency calls page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyCallTest {

    @Test
    public void emergencyPageOpensWhenTheAppComesBackAfterTheDialer() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));
        ActivityController<HomeActivityPager> controller = Robolectric.buildActivity(HomeActivityPager.class,
                HomeActivityPager.createTabIntent(DeviceHarness.app(), PagerTab.PagerTabType.TAB_DIALER)).setup();
        HomeActivityPager home = controller.get();

        // The phone's own dialer.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        ShadowPackageManager packages = Shadows.shadowOf(home.getPackageManager());
        packages.addActivityIfNotPresent(dialer);
        IntentFilter dialFilter = new IntentFilter(Intent.ACTION_DIAL);
        dialFilter.addCategory(Intent.CATEGORY_DEFAULT);
        dialFilter.addDataScheme("tel");
        packages.addIntentFilterForActivity(dialer, dialFilter);

        // The calls tab's floating button opens the keypad; the user types 112 and calls.
        FloatingActionMenu menu = home.getActionMenu();
        assertTrue("the keypad button shows", DeviceHarness.waitFor(() -> !menu.isMenuButtonHidden()
                && menu.getVisibility() == View.VISIBLE, 3000));
        View keypadButton = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton) {
                keypadButton = menu.getChildAt(i); // the menu's own button comes after its items
            }
        }
        DeviceHarness.tap(keypadButton);
        KeypadFragment keypad = DeviceHarness.page(home, KeypadFragment.class);
        assertNotNull("the keypad opens", keypad);
        View pad = keypad.getView();
        DeviceHarness.tap(pad.findViewById(R.id.keypad_key1));
        DeviceHarness.tap(pad.findViewById(R.id.keypad_key1));
        DeviceHarness.tap(pad.findViewById(R.id.keypad_key2));
        DeviceHarness.tap(pad.findViewById(R.id.keypad_call_button));

        // The app asks before it hands the call to the phone's dialer: its second button calls.
        assertTrue("the app asks first", DeviceHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 3000));
        DeviceHarness.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        DeviceHarness.waitFor(() -> false, 200);
        Intent chooser = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull("the phone's dialer is offered", chooser);
        Intent dial = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", String.valueOf(dial.getData()));

        // The phone's dialer covers the app (stopped), then the user comes back to it.
        controller.pause().stop();
        DeviceHarness.waitFor(() -> false, 2000); // the call
        controller.restart().resume();

        Intent page = DeviceHarness.startedActivity(home, OutTheBoxActivity.class);
        assertNotNull("the emergency calls page opens", page);
        OutTheBoxActivity otb = Robolectric.buildActivity(OutTheBoxActivity.class, page).setup().get();
        assertTrue("it shows the emergency calls text", DeviceHarness.waitFor(() -> DeviceHarness.findText(
                otb.getWindow().getDecorView(), otb.getString(R.string.otb_emergencies_title)) != null, 3000));
    }
}
