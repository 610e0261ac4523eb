package com.meldevo.beam.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact list's name order (ContactsFragment sorts with mode 1): by the whole name, or by the
 * last word of the name once the "sort by last name" setting is on.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSortRulesTest {

    @Test
    public void sortsByFirstNameThenByLastNameWhenSet() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityTracker.setCurrentActivity(screen, new Handler(Looper.getMainLooper()));

        List<Contact> list = contacts("zoe Adams", "Amy Young", "Bob brown");
        ContactComparator.sortContacts(list, 1, null);
        assertEquals("[Amy Young, Bob brown, zoe Adams]", names(list));

        new ChatSettingsHelper(screen).setSortByLastName(true);
        ContactComparator.sortContacts(list, 1, null);
        assertEquals("[zoe Adams, Bob brown, Amy Young]", names(list));
    }

    private static List<Contact> contacts(String... names) {
        List<Contact> list = new ArrayList<Contact>();
        for (String name : names) {
            Contact c = new Contact();
            c.displayName = name;
            list.add(c);
        }
        return list;
    }

    private static String names(List<Contact> list) {
        List<String> names = new ArrayList<String>();
        for (Contact c : list) {
            names.add(c.displayName);
        }
        return names.toString();
    }
}
