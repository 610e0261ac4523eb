package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;

import com.meldevo.beam.ContactPickerActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.MyVIPContactsActivity;
import com.meldevo.beam.ProfileListFragment;
import com.meldevo.beam.VipContactsFragment;
import com.meldevo.beam.VipDialogFragment;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.controllers.ContactHelper;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import oblafen.Uri;
import oblafen.buddylist.BuddyListManager;

/**
 * The VIP list: a contact tapped on the picker's rows (its add button) becomes a VIP in the stack (privacy 2)
 * and shows in the list; removing it from the list takes it off both; the sharing dialog makes it
 * a VIP again.
 */
@RunWith(RobolectricTestRunner.class)
public class VipListTest {

    private static final String ZOE = "tel:+447700900555";
    private static final String IDA = "tel:+447700900556";

    @Test
    public void addedContactShowsAndRemovedLeaves() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        // The contact's card has asked the network about her number: she can be picked as a VIP.
        ContactsTabTest.openAndCloseCard(ContactEditTest.openTab("Zoe Quinn"), "Zoe Quinn");
        // The profile tab's VIP area opens the list.
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_PROFILE);
        ProfileListFragment profile = DeviceHarness.page(home, ProfileListFragment.class);
        profile.getView().findViewById(R.id.profile_vip_contact_area).performClick();
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MyVIPContactsActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<MyVIPContactsActivity> controller = Robolectric.buildActivity(MyVIPContactsActivity.class, opened).setup();
        MyVIPContactsActivity screen = controller.get();
        VipContactsFragment[] fragment = new VipContactsFragment[1];
        assertTrue("the VIP list shows, empty", DeviceHarness.waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof VipContactsFragment && f.getView() != null) {
                    fragment[0] = (VipContactsFragment) f;
                }
            }
            return fragment[0] != null && rows(fragment[0]) == 0;
        }, 5000));
        View add = fragment[0].getView().findViewById(R.id.btn_add_vip);
        assertTrue("Add and the list are drawn", add.isShown() && add.getWidth() > 0 && fragment[0].getListView().getHeight() > 0);

        // The add button opens the contact picker, which covers the list until it hands back the
        // contact tapped on its rows.
        fragment[0].getView().findViewById(R.id.btn_add_vip).performClick();
        DeviceHarness.waitFor(() -> false, 300);
        Intent picker = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertNotNull(picker);
        assertEquals(ContactPickerActivity.class.getName(), picker.getComponent().getClassName());
        ContactPickerActivity pickerScreen = Robolectric.buildActivity(ContactPickerActivity.class, picker).setup().get();
        ContactPickerTest.click(pickerScreen, "Zoe Quinn");
        tap(pickerScreen.findViewById(R.id.bottom_bar_ok_button));
        controller.pause().stop();
        Shadows.shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Shadows.shadowOf(pickerScreen).getResultIntent());
        controller.restart().resume();

        BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");
        assertTrue("the stack holds the contact as a VIP", DeviceHarness.waitFor(() -> buddies.getBuddyPermissions(ZOE) == 2, 5000));
        assertTrue("the list shows the contact", DeviceHarness.waitFor(() -> rows(fragment[0]) == 1, 10000));

        // Tapping the row asks whether to remove it; OK takes it off the list and the stack's VIPs.
        fragment[0].onItemClick(fragment[0].getListView(), null, 0, 0);
        DeviceHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 2000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the list is empty", DeviceHarness.waitFor(() -> rows(fragment[0]) == 0, 5000));
        assertFalse("the contact is no VIP", Arrays.asList(buddies.getBuddiesWithPermissions(2)).contains(ZOE));

        // The contact card's sharing dialog (VipDialogFragment): VIP chosen and updated makes the
        // contact a VIP again, and the dialog closes.
        VipDialogFragment dialog = showVipDialog(screen, ZOE);
        dialog.getView().findViewById(R.id.vip_option_area).performClick();
        dialog.getView().findViewById(R.id.btn_update).performClick();
        assertTrue("the stack holds the contact as a VIP again", DeviceHarness.waitFor(() -> buddies.getBuddyPermissions(ZOE) == 2, 5000));
        assertTrue("the dialog closes", DeviceHarness.waitFor(() -> !dialog.isAdded(), 5000));
    }

    /** The contact card's sharing dialog (VipDialogFragment) for the contact, shown over the screen. */
    private static VipDialogFragment showVipDialog(FragmentActivity screen, String contact) {
        Uri uri = new Uri(contact);
        uri.buddyUID = ContactHelper.findUidForUri(screen.getContentResolver(), uri);
        Bundle args = new Bundle();
        args.putSerializable(VipDialogFragment.EXTRA_URI, uri);
        VipDialogFragment dialog = VipDialogFragment.newInstance(args);
        dialog.show(screen.getSupportFragmentManager(), "VIP_DIALOG");
        assertTrue("the dialog shows", DeviceHarness.waitFor(() -> dialog.getView() != null, 2000));
        return dialog;
    }

    /**
     * The VIP list is full: VIP on a contact's sharing dialog only tells the user so and leaves no
     * option chosen, and Update then changes nothing, without closing or breaking the dialog.
     */
    @Test
    public void fullVipListLeavesTheContactAsItIs() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Ida Moss", "+447700900556");
        DeviceHarness.startServiceReady();
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_PROFILE);
        // The network takes no VIPs: the list is full. The stand-in keeps its configuration from
        // test to test, so it is given back at the end.
        String mode = ServiceLocator.getClient().getConfig("Presence.Mode");
        String max = ServiceLocator.getClient().getConfig("MaxVipContacts");
        ServiceLocator.getClient().setConfig("Presence.Mode", "rcs4");
        ServiceLocator.getClient().setConfig("MaxVipContacts", "0");
        try {
            BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");
            int before = buddies.getBuddyPermissions(IDA);
            VipDialogFragment dialog = showVipDialog(home, IDA);
            dialog.getView().findViewById(R.id.vip_option_area).performClick();
            dialog.getView().findViewById(R.id.btn_update).performClick();
            DeviceHarness.waitFor(() -> false, 1000);
            assertEquals("the contact is no VIP", before, buddies.getBuddyPermissions(IDA));
            assertTrue("the dialog stays", dialog.isAdded());
        } finally {
            ServiceLocator.getClient().setConfig("Presence.Mode", mode);
            ServiceLocator.getClient().setConfig("MaxVipContacts", max);
        }
    }

    /** A user's tap: the control shows, with room to tap it, and takes the click. */
    private static void tap(View control) {
        ShadowLooper.idleMainLooper();
        assertTrue("the control shows", control.isShown() && control.getHeight() > 0 && control.isEnabled());
        control.performClick();
    }

    private static int rows(VipContactsFragment fragment) {
        ListAdapter adapter = fragment.getListView().getAdapter();
        return adapter == null ? -1 : adapter.getCount();
    }
}
