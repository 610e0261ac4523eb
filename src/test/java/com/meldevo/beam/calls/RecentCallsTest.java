package com.meldevo.beam.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.AlertActivity;
import com.meldevo.beam.CallLogHistoryEntry;
import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.KeypadFragment;
import com.meldevo.beam.RecentCallsFragment;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.beam.views.RecentCallAdapter;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.MMtelSession;

/**
 * Recent-calls tab: a finished call's call-log row shows in the tab of the home screen, and
 * tapping the row calls the number back on the call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentCallsTest {

    private static final String NUMBER = "+447700900456";

    static RecentCallsFragment recentCalls(HomeActivityPager home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecentCallsFragment && f.getView() != null) {
                return (RecentCallsFragment) f;
            }
        }
        return null;
    }

    static int rowOf(ListAdapter adapter, String number) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CallLogHistoryEntry && ((CallLogHistoryEntry) item).entry.remoteUri != null
                    && ((CallLogHistoryEntry) item).entry.remoteUri.contains(number)) {
                return i;
            }
        }
        return -1;
    }

    /** A call to the number connects and is hung up; waits for the call-log row that the stack writes. */
    private static void callAndHangUp() throws Exception {
        MMtelSession call = VoiceCallHandler.getInstance().createSession("tel:" + NUMBER, null, false,
                OblafenController.getInstance().getMyUri());
        assertTrue(DeviceHarness.waitFor(() -> call.getState() == MMtelSession.STATE_ACTIVE, 5000));
        VoiceCallHandler.getInstance().hangUpForeground();
        assertTrue("the call-log row", DeviceHarness.waitFor(() -> {
            try (Cursor c = DeviceHarness.app().getContentResolver().query(HistoryContract.HISTORY, null,
                    "type=?", new String[] { String.valueOf(HistoryEntry.TYPE_2) }, null)) {
                return c.getCount() == 1;
            }
        }, 5000));
    }

    @Test
    public void finishedCallShowsInTabAndRowCallsBack() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        // On Wi-Fi, with IP voice granted by the network's configuration (Wi-Fi calling is on in config.xml)
        HdVoiceCallTest.onWifiWithIpVoice();
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));

        // A call to the number connects and is hung up: the stack writes its call-log row.
        callAndHangUp();

        // The tab lists the app's own calls with voice over Wi-Fi, a flag that no element of config.xml sets.
        BeamApp.getOblafenConfig().voiceOverWifiEnabled = true;
        HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class,
                HomeActivityPager.createTabIntent(DeviceHarness.app(), PagerTab.PagerTabType.TAB_DIALER)).setup().get();
        assertTrue("the recent-calls tab lists the call", DeviceHarness.waitFor(() -> recentCalls(home) != null
                && rowOf(recentCalls(home).getListView().getAdapter(), NUMBER) >= 0, 10000));

        // Tapping the row calls the number back on the call screen.
        ListView list = recentCalls(home).getListView();
        int row = rowOf(list.getAdapter(), NUMBER);
        Shadows.shadowOf(DeviceHarness.app()).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(0), row, list.getAdapter().getItemId(row));
        // The home screen's own permission request may start before it: the call screen is looked for by type.
        Intent callScreen = DeviceHarness.startedActivity(home, DialerInCallActivity.class);
        assertNotNull("the call screen opens", callScreen);
        assertEquals("tel:" + NUMBER, callScreen.getStringExtra("EXTRA_REMOTE_URI"));
    }

    /**
     * With Wi-Fi calling turned off, tapping the row offers to turn it on first; when Wi-Fi calling
     * does not come up within the call's timeout, the app says so and offers the cellular call.
     */
    @Test
    public void rowOffersWifiCallingAndSaysWhenItDoesNotComeUp() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        HdVoiceCallTest.onWifiWithIpVoice();
        Robolectric.buildActivity(HomeActivityPager.class).setup();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));
        callAndHangUp();

        BeamApp.getOblafenConfig().voiceOverWifiEnabled = true;
        // The phone's own stack brings Wi-Fi calling up (the network's "Android.MetroPCSWiFiCall"),
        // the app may place cellular calls (a flag that no element of config.xml sets), and the user
        // has turned Wi-Fi calling off in the settings. The stand-in and the config outlive the test.
        String stackWifi = ServiceLocator.getClient().getConfig("Android.MetroPCSWiFiCall");
        boolean csCalls = BeamApp.getOblafenConfig().csCallEnabled;
        ServiceLocator.getClient().setConfig("Android.MetroPCSWiFiCall", "1");
        BeamApp.getOblafenConfig().csCallEnabled = true;
        try {
            PreferencesController.setPreference(DeviceHarness.app(), PreferencesController.USER_PREF_WIFI_CALLING_ENABLED, false);
            HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class,
                    HomeActivityPager.createTabIntent(DeviceHarness.app(), PagerTab.PagerTabType.TAB_DIALER)).setup().get();
            assertTrue("the recent-calls tab lists the call", DeviceHarness.waitFor(() -> recentCalls(home) != null
                    && rowOf(recentCalls(home).getListView().getAdapter(), NUMBER) >= 0, 10000));
            ListView list = recentCalls(home).getListView();
            int row = rowOf(list.getAdapter(), NUMBER);
            list.performItemClick(list.getChildAt(0), row, list.getAdapter().getItemId(row));

            // The offer goes through Android's alarm manager, which Robolectric keeps but never fires.
            ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) DeviceHarness.app().getSystemService(Context.ALARM_SERVICE));
            assertTrue("the offer is scheduled", DeviceHarness.waitFor(() -> alarms.peekNextScheduledAlarm() != null, 3000));
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            Intent offer = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
            assertNotNull("the offer opens", offer);
            assertEquals(AlertActivity.class.getName(), offer.getComponent().getClassName());
            AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, offer).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("the offer shows", dialog != null && dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Turn on

            // The stack does not report Wi-Fi calling active: after the timeout the app says so.
            String failed = alert.getString(R.string.wifi_calling_failed_to_activate_dialog);
            assertTrue("the failure shows", DeviceHarness.waitFor(() -> {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest.isShowing() && Shadows.shadowOf(latest).getMessage() != null
                        && failed.equals(Shadows.shadowOf(latest).getMessage().toString());
            }, 10000));
        } finally {
            ServiceLocator.getClient().setConfig("Android.MetroPCSWiFiCall", stackWifi);
            BeamApp.getOblafenConfig().csCallEnabled = csCalls;
        }
    }

    @Test
    public void callButtonOnEmptyKeypadFillsInTheLastCallWithSystemCallLogOn() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        HdVoiceCallTest.onWifiWithIpVoice();
        OblafenFragmentActivity host = Robolectric.buildActivity(OblafenFragmentActivity.class).setup().get();
        assertTrue(DeviceHarness.waitFor(BeamApp::isServiceReady, 10000));

        callAndHangUp();

        // Calls are kept in the system call log as well (native-call-history-enabled in config.xml).
        BeamApp.getOblafenConfig().nativeCallHistoryEnabled = true;
        KeypadFragment keypad = KeypadFragment.newInstance();
        host.showFragment(keypad, 0, 0);
        ShadowLooper.idleMainLooper();
        View pad = keypad.getView();
        // The call button on an empty keypad fills in the number of the last call.
        DeviceHarness.tap(pad.findViewById(R.id.keypad_call_button));
        ShadowLooper.idleMainLooper();
        assertEquals(NUMBER, ((TextView) pad.findViewById(R.id.keypad_top_text)).getText().toString().replaceAll("[^+0-9]", ""));
    }

    /** Clear all from the recent-calls tab's options menu (an item with no row) asks to confirm. */
    @Test
    public void clearAllFromOptionsMenuAsksToConfirm() throws Exception {
        DeviceHarness.startServiceReady();
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_DIALER);
        assertTrue("the recent-calls tab shows", DeviceHarness.waitFor(() -> recentCalls(home) != null, 10000));
        Shadows.shadowOf(home).clickMenuItem(3); // Clear all
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the confirmation shows", confirm);
        assertTrue(confirm.isShowing());
        assertEquals(home.getString(R.string.keypad_menu_option_clear_all_confirmation),
                Shadows.shadowOf(confirm).getMessage().toString());
    }

    /**
     * More calls than the list takes at once: after a refresh the list ends in its load-more row,
     * whose section header (the day of that row's empty stamp) shows no date, in any time zone.
     */
    @Test
    public void loadMoreRowAfterRefreshShowsNoDate() throws Exception {
        // The device's clock shows the real day, not the first day of 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        // The tab lists the app's own calls with voice over Wi-Fi, a flag that no element of config.xml sets.
        BeamApp.getOblafenConfig().voiceOverWifiEnabled = true;
        // 51 calls with 51 numbers, one more than the list groups at once.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 51; i++) {
            ContentValues v = new ContentValues();
            v.put("owner", DeviceHarness.MY_URI);
            v.put("remote_uri", "tel:+4477009003" + (10 + i));
            v.put("type", HistoryEntry.TYPE_2);
            v.put("direction", 1);
            v.put("extra", 0);
            v.put("date", now - i * 60000L);
            v.put("msgid", "call" + i);
            v.put("read", 1);
            DeviceHarness.app().getContentResolver().insert(HistoryContract.HISTORY, v);
        }
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_DIALER);
        assertTrue("the tab lists the calls", DeviceHarness.waitFor(() -> recentCalls(home) != null
                && rowOf(recentCalls(home).getListView().getAdapter(), "+447700900310") >= 0, 10000));
        ListView list = recentCalls(home).getListView();
        ListAdapter first = list.getAdapter();

        recentCalls(home).refresh();
        assertTrue("the refreshed list ends in the load-more row", DeviceHarness.waitFor(() -> list.getAdapter() != first
                && loadMoreRow(list.getAdapter()) >= 0, 10000));
        RecentCallAdapter adapter = (RecentCallAdapter) list.getAdapter();
        int header = loadMoreRow(adapter) - 1;
        assertTrue(adapter.isSectionHeader(header));
        View title = adapter.getView(header, null, list).findViewById(R.id.title);
        assertEquals("the load-more section shows no date", View.INVISIBLE, title.getVisibility());
    }

    static int loadMoreRow(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CallLogHistoryEntry && ((CallLogHistoryEntry) item).flagged) {
                return i;
            }
        }
        return -1;
    }
}
