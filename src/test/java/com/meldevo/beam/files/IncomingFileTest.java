package com.meldevo.beam.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ChatHistoryScreen;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.IncomingFileTransferSimpleActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.ImsNetwork;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import oblafen.history.HistoryEntry;

/**
 * Receive a file: an offer that the network brings to the stack is kept in the history; with
 * auto-accept on (the default) it completes by itself, with it off the user accepts it from its row
 * in the sender's chat; the file lands in the incoming folder. Declined there, it ends declined and
 * the sender hears the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingFileTest {

    @Test
    public void incomingFileIsAutoAcceptedAndManuallyAcceptedIntoIncomingFolder() throws Exception {
        serviceReadyToReceiveFiles();

        // auto-accept on, as the chat settings start: the offer completes by itself
        String auto = ImsNetwork.offerFile("tel:+447700900456", "minutes.pdf", 4096);
        assertCompletedInIncomingFolder(auto);

        // auto-accept off: the offer waits in the history until the user accepts it
        PreferencesController.setPreference(DeviceHarness.app(), PreferencesController.USER_PREF_AUTO_ACCEPT_FT, false);
        String manual = ImsNetwork.offerFile("tel:+447700900456", "agenda.pdf", 4096);
        assertTrue("the offer is in the history", DeviceHarness.waitFor(() -> entry(manual) != null, 5000));
        HistoryEntry pending = entry(manual);
        assertFalse(pending.outgoing);
        assertEquals(2, pending.extraFlags);
        new File(BeamApp.getInstance().getFtFolderPath() + "agenda.pdf").delete();

        // The user opens the sender's chat from the chats tab and taps the offer's row.
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        ListView chats = DeviceHarness.page(home, ChatHistoryScreen.class).getListView();
        assertTrue(DeviceHarness.waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 0, 5000));
        int last = chats.getAdapter().getCount() - 1;
        chats.performItemClick(null, last, chats.getAdapter().getItemId(last));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) chat.findViewById(android.R.id.list);
        assertTrue("the chat shows both files", DeviceHarness.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 5000));
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        Shadows.shadowOf(DeviceHarness.app()).clearNextStartedActivities();
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.ft_transfering).performClick();
        // Nothing on this device opens a PDF, so the row's accept hands the offer to the
        // incoming-file screen (through an alarm that the system fires), where the user downloads it.
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) DeviceHarness.app().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent offer = Shadows.shadowOf(DeviceHarness.app()).getNextStartedActivity();
        assertEquals(IncomingFileTransferSimpleActivity.class.getName(), offer.getComponent().getClassName());
        IncomingFileTransferSimpleActivity screen = Robolectric.buildActivity(IncomingFileTransferSimpleActivity.class, offer).setup().get();
        assertFalse("the screen stays for the user's answer", screen.isFinishing());
        View download = screen.findViewById(R.id.incoming_pending_ft_download_btn);
        assertTrue("the screen offers the download", download.isShown());
        download.performClick();
        assertCompletedInIncomingFolder(manual);
        assertTrue(entry(manual).content.endsWith("agenda.pdf"));
    }

    @Test
    public void declinedOfferShowsAsDeclinedAndTheSenderHearsIt() throws Exception {
        serviceReadyToReceiveFiles();
        PreferencesController.setPreference(DeviceHarness.app(), PreferencesController.USER_PREF_AUTO_ACCEPT_FT, false);
        String offered = ImsNetwork.offerFile("tel:+447700900456", "budget.pdf", 4096);
        assertTrue("the offer is in the history", DeviceHarness.waitFor(() -> entry(offered) != null && entry(offered).extraFlags == 2, 5000));

        // The user opens the sender's chat, taps the offer's row and, on the offer screen, Decline.
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = DeviceHarness.openChat("tel:+447700900456");
        ListView rows = (ListView) chat.findViewById(android.R.id.list);
        assertTrue(DeviceHarness.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 5000));
        DeviceHarness.tap(layOut(rows).getChildAt(0).findViewById(R.id.ft_transfering));
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) DeviceHarness.app().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent offer = DeviceHarness.startedActivity(chat, IncomingFileTransferSimpleActivity.class);
        assertNotNull("the offer screen opens", offer);
        IncomingFileTransferSimpleActivity screen = Robolectric.buildActivity(IncomingFileTransferSimpleActivity.class, offer).setup().visible().get();
        DeviceHarness.tap(screen.findViewById(R.id.incoming_pending_ft_download_decline_btn));
        assertTrue("the offer screen closes", screen.isFinishing());

        // The sender hears the refusal; the row is a declined file, no longer an offer.
        assertTrue("the transfer ends declined", DeviceHarness.waitFor(() -> entry(offered).extraFlags == 5 && entry(offered).errorCode == 4, 5000));
        assertEquals("declined", ImsNetwork.answerTo(offered));
        assertFalse(new File(BeamApp.getInstance().getFtFolderPath() + "budget.pdf").exists());
        // The chat takes the transfer's end into its row 400 ms after the stack reports it.
        assertTrue("the chat's row shows the file declined", DeviceHarness.waitFor(() -> {
            Object row = rows.getAdapter().getItem(0);
            return row instanceof HistoryEntry && ((HistoryEntry) row).extraFlags == 5;
        }, 5000));
        DeviceHarness.tap(layOut(rows).getChildAt(0).findViewById(R.id.ft_transfering));
        assertTrue("a tap on the row no longer offers it", alarms.getScheduledAlarms().isEmpty());
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_HISTORY);
        ListView chats = DeviceHarness.page(home, ChatHistoryScreen.class).getListView();
        assertTrue("the chats tab tells the file was declined", DeviceHarness.waitFor(
                () -> DeviceHarness.findText(layOut(chats), "File transfer declined\nFile") != null, 5000));
    }

    /** The service ready on a device with room on its storage (2 GB free), the file service bound. */
    public static void serviceReadyToReceiveFiles() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        DeviceHarness.startServiceReady();
        Robolectric.buildActivity(OblafenFragmentActivity.class).setup();
        assertTrue(DeviceHarness.waitFor(() -> BeamApp.isProvisioned() && OblafenController.getInstance().getFt2() != null, 10000));
    }

    /** The list laid out at the screen's size, as it is drawn. */
    private static ListView layOut(ListView list) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void assertCompletedInIncomingFolder(String ftId) {
        assertTrue("the transfer completes", DeviceHarness.waitFor(() -> {
            HistoryEntry e = entry(ftId);
            return e != null && e.extraFlags == 4;
        }, 5000));
        HistoryEntry done = entry(ftId);
        assertFalse(done.outgoing);
        assertTrue(done.remoteUri, done.remoteUri.contains("447700900456"));
        File received = new File(done.content);
        assertEquals(BeamApp.getInstance().getFtFolderPath(), received.getParent() + "/");
        assertTrue("the file is in the incoming folder", received.isFile());
        assertEquals(4096, received.length());
    }

    private static HistoryEntry entry(String ftId) {
        assertNotNull(ftId);
        return ((HistoryServiceImpl) ServiceLocator.getClient().getService("history"))
                .getHistoryEntry(HistoryEntry.TYPE_8, ftId);
    }
}
