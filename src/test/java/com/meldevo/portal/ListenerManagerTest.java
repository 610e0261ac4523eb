package com.meldevo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.portal.controllers.ListenerManager;
import com.meldevo.portal.controllers.OblafenController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;

/** SDK events reach the screens through the UI's ListenerManager. */
@RunWith(RobolectricTestRunner.class)
public class ListenerManagerTest {

    /** Counts the buddy list updates that a screen would be told of. */
    static final class Screen implements BuddyListListener {
        int updates;

        @Override public void onBuddyListUpdated() { updates++; }
        @Override public void onConfigurationChanged() { }
        @Override public void onWatcherUpdate(Watcher[] watchers) { }
        @Override public void onBuddiesChanged(Buddy[] buddies) { }
        @Override public void onServiceCapsUpdated(boolean successful, Uri uri, int serviceCaps) { }
        @Override public void onSnsEvent(int snsId, int eventCode, String pdn) { }
        @Override public void onSNContactList(BuddyList buddyList) { }
        @Override public void onRequestSNContactListFailed() { }
        @Override public void onSNCmdResponse(int responseCode, String cmd, String jsonStr) { }
        @Override public void onSNCmdFailure(int errCode, String cmd) { }
        @Override public void onDiscoverUserNetworkFinished(String uri, boolean success, boolean isRcsUser, String rcsNetwork) { }
        @Override public void onGotPresenceFromHardstate() { }
        @Override public void onXdmsOperationResult(int id, boolean success) { }
        @Override public void onSubmitSNContactList(boolean error) { }
    }

    @Test
    public void buddyListUpdateReachesEachRegisteredScreenOnly() throws Exception {
        // The app connects the UI to the service as a screen's creation does (BeamApp.init); the
        // stack's buddy list comes after sign-in.
        DeviceHarness.passLicenceCheck();
        ((BeamApp) DeviceHarness.app()).init();
        ListenerManager manager = OblafenController.getInstance().getListener();
        Screen first = new Screen();
        Screen second = new Screen();
        Screen gone = new Screen();
        manager.addListener(first);
        manager.addBuddyListListener(second);
        manager.addListener(gone);
        manager.removeListener(gone);

        DeviceHarness.startServiceReady();
        assertTrue(DeviceHarness.waitFor(() -> first.updates > 0 && second.updates > 0, 10000));
        assertEquals(0, gone.updates);
    }
}
