package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ChoosePhoneNumberActivity;
import com.meldevo.beam.ContactCardFragment;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.UserInfoFragment;
import com.meldevo.beam.testing.DeviceContacts;
import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;
import com.technologyservices.cme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import oblafen.Uri;
import oblafen.buddylist.BuddyListManager;

/** A contact with two numbers: its card's details list each number, and either way of choosing one hands it on. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePhoneNumberTest {

    private static final String FIRST = "+447700900555";
    private static final String SECOND = "+447700900556";
    private HomeActivityPager home;

    /** The card of a contact with two numbers, both of which can chat. */
    private ContactCardFragment openCard() throws Exception {
        DeviceContacts.install();
        DeviceContacts.add("Zoe Quinn", FIRST, SECOND);
        home = ContactEditTest.openTab("Zoe Quinn");
        // The card asks the network about both numbers.
        ContactCardFragment card = ContactsTabTest.openCard(home, "Zoe Quinn");
        BuddyListManager buddies = (BuddyListManager) ServiceLocator.getClient().getService("buddylist");
        assertTrue(DeviceHarness.waitFor(() -> buddies.getCapableUris(2048).length > 1, 5000));
        Shadows.shadowOf(home).clearNextStartedActivities();
        return card;
    }

    private Uri chatUri() {
        Intent[] chat = new Intent[1];
        DeviceHarness.waitFor(() -> (chat[0] = Shadows.shadowOf(home).getNextStartedActivity()) != null, 3000);
        assertNotNull("a chat opens", chat[0]);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        return chat[0].getParcelableExtra("EXTRA_URI");
    }

    @Test
    public void detailsListEachNumberWithItsChat() throws Exception {
        ContactCardFragment card = openCard();
        ViewGroup[] numbers = new ViewGroup[1];
        assertTrue("the card's details list both numbers", DeviceHarness.waitFor(() -> {
            Fragment details = card.getChildFragmentManager().findFragmentByTag("ContactCardUserInfoFragment");
            numbers[0] = details instanceof UserInfoFragment && details.getView() != null
                    ? (ViewGroup) details.getView().findViewById(R.id.phone_container) : null;
            return numbers[0] != null && numbers[0].getChildCount() == 3;
        }, 10000));
        // The second number's row (after the title): its number, and its chat button.
        View second = numbers[0].getChildAt(2);
        assertTrue(((TextView) second.findViewById(R.id.phone_label_1)).getText().toString().endsWith(SECOND));
        View chat = second.findViewById(R.id.info_chat_btn);
        assertTrue(DeviceHarness.waitFor(() -> chat.getVisibility() == View.VISIBLE && chat.hasOnClickListeners(), 5000));
        chat.performClick();
        assertEquals(SECOND, chatUri().getPhoneNumber());
    }

    @Test
    public void chosenNumberIsHandedOn() throws Exception {
        ContactCardFragment card = openCard();
        String uid = ContactsTabTest.contact(ContactsTabTest.contactsTab(home).getListView().getAdapter(), "Zoe Quinn").uid;
        ChoosePhoneNumberActivity.startForContact(card, uid, "Chat", 45);
        Intent ask = Shadows.shadowOf(home).getNextStartedActivity();
        ChoosePhoneNumberActivity chooser = Robolectric.buildActivity(ChoosePhoneNumberActivity.class, ask).setup().get();
        ListView numbers = chooser.getListView();
        assertEquals("the chooser lists both numbers", 2, numbers.getAdapter().getCount());
        // The second number's row, tapped where it shows with its size, under the dialog's title.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View row = numbers.getChildAt(1);
        assertTrue("the row shows", row != null && row.isShown() && row.getHeight() > 0
                && chooser.findViewById(R.id.top_bg).getBottom() <= numbers.getTop());
        numbers.performItemClick(row, 1, numbers.getItemIdAtPosition(1));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultCode());
        Intent result = Shadows.shadowOf(chooser).getResultIntent();
        assertEquals(SECOND, ((Uri) result.getParcelableExtra("EXTRA_SELECT_URI")).getPhoneNumber());

        // The card takes the chosen number on: the chat opens with it.
        card.onActivityResult(45, Activity.RESULT_OK, result);
        assertEquals(SECOND, chatUri().getPhoneNumber());
    }
}
