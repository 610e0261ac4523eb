package com.meldevo.beam.contacts;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.ContactPickerFragment;
import com.meldevo.beam.ContactsFragment;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;

import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import oblafen.buddylist.BuddyListManager;

/** A contact added in the phone's contacts shows in the contacts tab and in the contact picker. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    static Contact contact(ListAdapter adapter, String name) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Contact && name.equals(((Contact) item).displayName)) {
                return (Contact) item;
            }
        }
        return null;
    }

    static boolean lists(ListAdapter adapter, String name) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContactEntry && ((ContactEntry) item).contact != null
                    && name.equals(((ContactEntry) item).contact.displayName)) {
                return true;
            }
        }
        return contact(adapter, name) != null;
    }

    static ContactsFragment contactsTab(HomeActivityPager home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment && f.getView() != null) {
                return (ContactsFragment) f;
            }
        }
        return null;
    }

    @Test
    public void addedContactShowsInTabAndPicker() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceHarness.startServiceReady();
        // The user has let the app read the phone's contacts.
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_CONTACTS);
        assertTrue("the contacts tab lists the contact", DeviceHarness.waitFor(() -> contactsTab(home) != null
                && lists(contactsTab(home).getListView().getAdapter(), "Zoe Quinn"), 10000));

        // The new-chat picker, as the chats tab asks for it, lists the contacts that can chat: the
        // app has asked the network about the contact's numbers, and the network has answered.
        ContactHelper.discoverCaps(home.getContentResolver(), contact(contactsTab(home).getListView().getAdapter(), "Zoe Quinn"));
        BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");
        DeviceHarness.waitFor(() -> buddies.getCapableUris(2048).length > 0, 5000);
        ContactPickerBuilder builder = new ContactPickerBuilder();
        builder.filter = 4;
        builder.selectMode = 1;
        builder.additionalInfo = "EXTRA_NEW_CHAT";
        builder.showTabs = false;
        home.showContactPicker(contactsTab(home), builder);
        assertTrue("the picker lists the contact", DeviceHarness.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ContactPickerFragment && f.getView() != null
                        && lists(((ContactPickerFragment) f).getListView().getAdapter(), "Zoe Quinn")) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    @Test
    public void tabWithNoContactsSaysSo() throws Exception {
        DeviceContacts.install();
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_CONTACTS);
        assertTrue("the empty contacts tab says there are none", DeviceHarness.waitFor(() -> {
            View empty = contactsTab(home) == null ? null : contactsTab(home).getView().findViewById(android.R.id.empty);
            TextView text = empty == null ? null : (TextView) empty.findViewById(R.id.regular_empty_text);
            return text != null && empty.getVisibility() == View.VISIBLE && text.isShown()
                    && home.getString(R.string.contacts_empty).equals(text.getText().toString());
        }, 10000));
    }
}
