package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.IncomingPresenceInvitationActivity;
import com.meldevo.beam.IncomingPresenceInvitationFragment;
import com.meldevo.beam.ProfileListFragment;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.standin.ImsNetwork;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import oblafen.buddylist.BuddyListManager;

/**
 * Presence invitations: two users of the network ask to watch this user's presence; the
 * invitations screen lists both; declining one tells the stack to block that watcher, accepting
 * the other shares presence with it, and the screen closes when none is left.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceInvitationTest {

    private static final String ANN = "tel:+447700900601";
    private static final String BEN = "tel:+447700900602";
    private static final String CAL = "tel:+447700900603";

    @Test
    public void invitationsAcceptedOrDeclinedReachTheStack() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Ann Lee", "+447700900601");
        DeviceContacts.add("Ben Ray", "+447700900602");
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_PROFILE);
        ProfileListFragment profile = DeviceHarness.page(home, ProfileListFragment.class);

        ImsNetwork.presenceSubscribe(ANN, "Ann Lee");
        ImsNetwork.presenceSubscribe(BEN, "Ben Ray");
        assertTrue("the app counts two invitations", DeviceHarness.waitFor(() -> ContactHelper.getPresenceInvitationCount() == 2, 5000));

        // The profile tab's invitations button opens the invitations screen.
        profile.getView().findViewById(R.id.profile_message_button_area).performClick();
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(IncomingPresenceInvitationActivity.class.getName(), opened.getComponent().getClassName());
        IncomingPresenceInvitationActivity screen = Robolectric.buildActivity(IncomingPresenceInvitationActivity.class, opened).setup().get();
        IncomingPresenceInvitationFragment fragment = listing(screen, 2);
        assertTrue("Close, the list and its rows are drawn", DeviceHarness.waitFor(() -> list(fragment).getChildCount() == 2
                && list(fragment).getChildAt(0).getHeight() > 0
                && fragment.getView().findViewById(R.id.top_bar_close_button).getHeight() > 0, 3000));
        BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");

        // Ben's row, declined in the action dialog: the stack blocks Ben (privacy 3).
        choose(fragment, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, buddies.getBuddyPermissions(BEN));
        assertEquals(1, list(fragment).getAdapter().getCount());

        // Ann's row, accepted: the stack shares presence with Ann (privacy 2), the screen closes.
        choose(fragment, 0, DialogInterface.BUTTON_POSITIVE);
        assertTrue("the stack shares presence with Ann", DeviceHarness.waitFor(() -> buddies.getBuddyPermissions(ANN) == 2, 5000));
        assertTrue("the screen closes", DeviceHarness.waitFor(screen::isFinishing, 5000));
        assertEquals(0, ContactHelper.getPresenceInvitationCount());
    }

    /**
     * The screen turns while an invitation's action dialog is open: the dialog that comes back
     * does not break the screen, and the invitation can still be answered on it.
     */
    @Test
    public void actionDialogSurvivesTurningTheScreen() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Cal Day", "+447700900603");
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_PROFILE);
        ProfileListFragment profile = DeviceHarness.page(home, ProfileListFragment.class);
        ImsNetwork.presenceSubscribe(CAL, "Cal Day");
        assertTrue("the app counts the invitation", DeviceHarness.waitFor(() -> ContactHelper.getPresenceInvitationCount() == 1, 5000));
        profile.getView().findViewById(R.id.profile_message_button_area).performClick();
        ActivityController<IncomingPresenceInvitationActivity> screen = Robolectric.buildActivity(
                IncomingPresenceInvitationActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup();
        IncomingPresenceInvitationFragment fragment = listing(screen.get(), 1);
        fragment.onItemClick(list(fragment), null, 0, 0);
        assertTrue(DeviceHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 2000));

        // The screen turns: the action dialog comes back over the new screen, and the user taps it.
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned);
        assertTrue("the action dialog is back", DeviceHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 2000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DeviceHarness.waitFor(() -> false, 300);

        // The invitation is still listed, and declined on the turned screen the stack blocks Cal.
        choose(listing(screen.get(), 1), 0, DialogInterface.BUTTON_NEGATIVE);
        BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");
        assertEquals(3, buddies.getBuddyPermissions(CAL));
    }

    /** The screen's list fragment once it lists the given number of invitations. */
    private static IncomingPresenceInvitationFragment listing(IncomingPresenceInvitationActivity screen, int invitations) {
        IncomingPresenceInvitationFragment[] fragment = new IncomingPresenceInvitationFragment[1];
        assertTrue("the screen lists the invitations", DeviceHarness.waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof IncomingPresenceInvitationFragment && f.getView() != null) {
                    fragment[0] = (IncomingPresenceInvitationFragment) f;
                }
            }
            return fragment[0] != null && list(fragment[0]).getAdapter().getCount() == invitations;
        }, 5000));
        return fragment[0];
    }

    private static ListView list(IncomingPresenceInvitationFragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.content);
    }

    /** Taps the row and presses the action dialog's button. */
    private static void choose(IncomingPresenceInvitationFragment fragment, int row, int button) {
        fragment.onItemClick(list(fragment), null, row, 0);
        DeviceHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 2000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        DeviceHarness.waitFor(() -> false, 300);
    }
}
