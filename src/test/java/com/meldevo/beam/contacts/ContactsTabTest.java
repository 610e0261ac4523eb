package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.ContactCardFragment;
import com.meldevo.beam.ContactPickerFragment;
import com.meldevo.beam.ContactsFragment;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.standin.ImsNetwork;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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

    /**
     * A tap on the contact's row in the tab, as a user does: the contact's card shows, and the app
     * asks the network about the contact's numbers.
     */
    static ContactCardFragment openCard(HomeActivityPager home, String name) {
        ListView list = contactsTab(home).getListView();
        int row = ContactEditTest.row(list, name);
        View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
        assertNotNull("the tab shows the contact's row", rowView);
        list.performItemClick(rowView, row, list.getItemIdAtPosition(row));
        ContactCardFragment card = DeviceHarness.page(home, ContactCardFragment.class);
        assertNotNull("the card shows", card);
        return card;
    }

    /** The contact's card, opened until the network has answered that the contact can chat, then closed. */
    public static void openAndCloseCard(HomeActivityPager home, String name) {
        ContactCardFragment card = openCard(home, name);
        ContactCardActionsTest.button(card, R.id.contact_card_3_button_chat);
        home.onBackPressed();
        assertTrue("the card closes", DeviceHarness.waitFor(() -> card.getView() == null, 5000));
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
        // contact's card has asked the network about the contact's numbers.
        openAndCloseCard(home, "Zoe Quinn");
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

    /** A tap on the contact's picture in the tab, as on a conversation row: the contact's preview shows. */
    @Test
    public void pictureTapShowsContactPreview() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceHarness.startServiceReady();
        Shadows.shadowOf(DeviceHarness.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeActivityPager home = DeviceHarness.openHomeTab(PagerTab.PagerTabType.TAB_CONTACTS);
        assertTrue(DeviceHarness.waitFor(() -> contactsTab(home) != null
                && lists(contactsTab(home).getListView().getAdapter(), "Zoe Quinn"), 10000));
        ListView list = contactsTab(home).getListView();
        View rowView = list.getChildAt(ContactEditTest.row(list, "Zoe Quinn") - list.getFirstVisiblePosition());
        DeviceHarness.tap(rowView.findViewById(R.id.contact_row_avatar));
        ShadowLooper.idleMainLooper();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue("the contact's preview shows", preview != null && preview.isShowing());
        assertEquals("Zoe Quinn", ((TextView) preview.findViewById(R.id.avatar_preview_dialog_name)).getText().toString());
    }

    /**
     * The tab's RCS filter, tapped as a user does, lists the contact whose number the network has
     * reported able to chat (its card asked), and not one whose phone runs no RCS client.
     */
    @Test
    public void rcsFilterListsTheCapableContact() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceContacts.add("Adam Ray", "+447700900777");
        HomeActivityPager home = ContactEditTest.openTab("Zoe Quinn", "Adam Ray");
        ImsNetwork.withoutRcs("tel:+447700900777");
        openAndCloseCard(home, "Zoe Quinn");
        ContactsFragment tab = contactsTab(home);
        DeviceHarness.tap(DeviceHarness.findText(tab.getView(), home.getString(R.string.contacts_filter_rcs_text)));
        assertTrue("the RCS filter lists the capable contact only", DeviceHarness.waitFor(() ->
                lists(tab.getListView().getAdapter(), "Zoe Quinn")
                        && !lists(tab.getListView().getAdapter(), "Adam Ray"), 10000));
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
