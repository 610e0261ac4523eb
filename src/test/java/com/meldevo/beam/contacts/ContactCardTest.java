package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ContactCardFragment;
import com.meldevo.beam.ContactsFragment;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.controllers.ContactHelper;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import oblafen.buddylist.BuddyListManager;

/** A contact's card, opened from the contacts tab: its chat button opens the chat with the contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactCardTest {

    @Test
    public void chatActionOpensChat() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_CONTACTS);
        assertTrue(DeviceHarness.waitFor(() -> ContactsTabTest.contactsTab(home) != null
                && ContactsTabTest.contact(ContactsTabTest.contactsTab(home).getListView().getAdapter(), "Zoe Quinn") != null, 10000));
        ContactsFragment tab = ContactsTabTest.contactsTab(home);
        // The network has told the app that the contact's number can chat.
        ContactHelper.discoverCaps(home.getContentResolver(), ContactsTabTest.contact(tab.getListView().getAdapter(), "Zoe Quinn"));
        BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");
        assertTrue(DeviceHarness.waitFor(() -> buddies.getCapableUris(2048).length > 0, 5000));

        // Tapping the contact's row opens its card.
        ListView list = tab.getListView();
        int row = 0;
        while (list.getAdapter().getItem(row) != ContactsTabTest.contact(list.getAdapter(), "Zoe Quinn")) {
            row++;
        }
        tab.onListItemClick(list, null, row, 0);
        View[] chat = new View[1];
        assertTrue("the card shows its chat button", DeviceHarness.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ContactCardFragment && f.getView() != null) {
                    chat[0] = f.getView().findViewById(R.id.contact_card_3_button_chat);
                }
            }
            return chat[0] != null && chat[0].getVisibility() == View.VISIBLE && chat[0].isEnabled();
        }, 10000));

        Shadows.shadowOf(home).clearNextStartedActivities();
        chat[0].performClick();
        DeviceHarness.waitFor(() -> false, 500);
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull("the chat button opens a screen", opened);
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
    }
}
