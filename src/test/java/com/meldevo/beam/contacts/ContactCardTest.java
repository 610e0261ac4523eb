package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ContactCardFragment;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import oblafen.Uri;

/**
 * A contact's card, opened from the contacts tab: the app asks the network about the contact's
 * number, and the card shows the contact's name, video call and chat buttons; chat opens the chat
 * with that number.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCardTest {

    @Test
    public void chatActionOpensChat() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", "+447700900555");
        DeviceContacts.add("Adam Brook", "+447700900601", "+447700900602");
        HomeActivityPager home = ContactEditTest.openTab("Zoe Quinn", "Adam Brook");

        // Tapping the contact's row opens its card; the network tells the app the number can chat.
        ContactCardFragment card = ContactsTabTest.openCard(home, "Zoe Quinn");
        View chat = ContactCardActionsTest.button(card, R.id.contact_card_3_button_chat);
        ContactCardActionsTest.button(card, R.id.contact_card_3_button_video);
        assertTrue("the card shows the name", DeviceHarness.waitFor(() -> ((TextView) card.getView()
                .findViewById(R.id.contact_row_name)).getText().toString().contains("Zoe Quinn"), 5000));

        Shadows.shadowOf(home).clearNextStartedActivities();
        chat.performClick();
        DeviceHarness.waitFor(() -> false, 500);
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull("the chat button opens a screen", opened);
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("tel:+447700900555", ((Uri) opened.getParcelableExtra("EXTRA_URI")).getUri());
    }
}
