package com.meldevo.beam.contacts;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldevo.beam.ContactsFragment;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Contacts tab rows: a contact the network knows as RCS capable shows the RCS badge; another does not. */
@RunWith(RobolectricTestRunner.class)
public class CapabilityDisplayRulesTest {

    /** The badge of the contact's row as the tab's list draws it. */
    private static ImageView badge(ContactsFragment tab, String name) {
        ListView list = tab.getListView();
        View row = list.getAdapter().getView(ContactEditTest.row(list, name), null, list);
        boolean inRow = row.getResources().getBoolean(R.bool.display_rcs_icon_in_contact_row);
        return row.findViewById(inRow ? R.id.contact_row_badge_icon_in_row : R.id.contact_row_badge_icon);
    }

    @Test
    public void rcsContactShowsItsBadge() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceContacts.add("Adam Ray", "+447700900556");
        HomeActivityPager home = ContactEditTest.openTab("Zoe Quinn", "Adam Ray");
        // Zoe's card asks the network about her number; nobody asks about Adam's.
        ContactsTabTest.openAndCloseCard(home, "Zoe Quinn");
        // The user comes back to the contacts tab.
        ContactsFragment again = ContactsTabTest.contactsTab(ContactEditTest.openTab("Zoe Quinn", "Adam Ray"));

        assertTrue("the RCS contact's row shows the RCS badge", DeviceHarness.waitFor(() -> {
            ImageView badge = badge(again, "Zoe Quinn");
            return badge.getVisibility() == View.VISIBLE
                    && Shadows.shadowOf(badge.getDrawable()).getCreatedFromResId() == R.drawable.icon_rcse_contacts;
        }, 10000));
        assertTrue("the other contact's row shows none", badge(again, "Adam Ray").getVisibility() != View.VISIBLE);
    }
}
