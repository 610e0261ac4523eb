package com.meldevo.portal;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactComparator;
import com.meldevo.portal.controllers.ContactHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import oblafen.buddylist.Buddy;

/** The rules the contact lists and the dial/chat paths rest on, before the service is there. */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

    private static Contact contact(String name, int presenceStatus, long idleSince) {
        Contact contact = new Contact();
        contact.uid = name;
        contact.displayName = name;
        if (presenceStatus >= 0) {
            contact.buddy = new Buddy(name);
            contact.buddy.presenceStatus = presenceStatus;
            contact.buddy.idleSince = idleSince;
        }
        return contact;
    }

    private static List<String> names(List<Contact> contacts) {
        List<String> names = new ArrayList<>();
        for (Contact contact : contacts) {
            names.add(contact.displayName);
        }
        return names;
    }

    @Test
    public void presenceSortOrder() {
        // By presence (any mode but 1; the name order is ContactSortRulesTest's): contacts with a
        // buddy first, higher status first, an idle buddy after an active one of the same status,
        // then by name.
        List<Contact> byPresence = new ArrayList<>(Arrays.asList(
                contact("Ann", -1, 0), contact("Dan", 2, 1000), contact("Eve", 2, -1),
                contact("Bea", 1, -1), contact("Cid", 3, -1), contact("Abe", 2, -1)));
        ContactComparator.sortContacts(byPresence, 2, new HashMap<>());
        assertEquals(Arrays.asList("Cid", "Abe", "Eve", "Dan", "Bea", "Ann"), names(byPresence));
    }

    /** The phone's address book (the device's contacts provider): three contacts and their numbers. */
    public static final class PhoneBook extends ContentProvider {
        private static final Object[][] CONTACTS = {
                {1L, "k1", "Bob"}, {2L, "k2", null}, {3L, "k3", "Dee"}};

        @Override
        public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(projection);
                for (Object[] contact : CONTACTS) {
                    cursor.newRow().add(Contacts._ID, contact[0]).add(Contacts.LOOKUP_KEY, contact[1])
                            .add(Contacts.DISPLAY_NAME, contact[2]).add(Contacts.STARRED, 0);
                }
                return cursor;
            }
            if (uri.equals(Phone.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(projection);
                if (selection.endsWith("= 1")) {
                    cursor.addRow(new Object[] {"07700 900456"});
                } else if (selection.endsWith("= 3")) {
                    cursor.addRow(new Object[] {"07700 900999"});
                }
                return cursor;
            }
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The SIM card's phonebook (the icc provider). */
    public static final class SimCard extends ContentProvider {
        @Override
        public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name", "number"});
            cursor.addRow(new Object[] {"1", "Bob", "07700 900456"});
            cursor.addRow(new Object[] {"2", "Dee", "07700 900000"});
            cursor.addRow(new Object[] {"3", "Sim|Only", "0123"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void addressBookListWithSimContacts() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SimCard.class, "icc");
        List<Contact> list = ContactHelper.getContactList(RuntimeEnvironment.getApplication(), 0);
        // Showing all contacts (the default) leaves out the one without a name; the address book
        // keeps its order and the SIM entries follow. A SIM entry with the name and the only
        // number of an address-book contact is a duplicate; another number makes it a contact of
        // its own, and "|" is taken out of SIM names.
        assertEquals(Arrays.asList("Bob", "Dee", "Dee", "SimOnly"), names(list));
        assertEquals(Arrays.asList(false, false, true, true), Arrays.asList(
                list.get(0).isSimContact, list.get(1).isSimContact, list.get(2).isSimContact, list.get(3).isSimContact));
        assertEquals("sip:k1_1@native.com", list.get(0).uid);
    }

    @Test
    public void numberNormalisationWithoutClient() {
        // Without the SDK client a number becomes a "phone:" uri of its digits, separators gone.
        assertEquals("phone:+447700900456", ContactHelper.toSipUri("+44 (7700) 900-456"));
        // Input without any digit is kept as it is.
        assertEquals("phone:voicemail", ContactHelper.toSipUri("voicemail"));
        // The local form stays the number itself.
        assertEquals("07700 900456", ContactHelper.toLocalPhoneNumber("07700 900456"));
        // The MCC prefix is the first three digits of a longer number, none of a short one.
        assertEquals("234", ContactHelper.getMccPrefixFromNumber("23415"));
        assertEquals("", ContactHelper.getMccPrefixFromNumber("234"));
    }
}
