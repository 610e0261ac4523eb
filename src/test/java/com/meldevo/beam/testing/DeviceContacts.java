package com.meldevo.beam.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's contacts provider (a phone always has one; Robolectric has none, and its resolver
 * answers null where a device answers an empty cursor). Empty unless a test adds a contact: then
 * the contacts table holds one row a contact and the phone data one row a number.
 */
public class DeviceContacts extends ContentProvider {

    private static final List<Map<String, Object>> CONTACTS = new ArrayList<>();
    private static final List<Map<String, Object>> PHONES = new ArrayList<>();
    private static final Pattern CONTACT_ID = Pattern.compile(Phone.CONTACT_ID + "\\s*=\\s*(\\d+|\\?)");
    /** A condition "column = value" or "column = ?" (the ? takes the next argument). */
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*(?:=|LIKE)\\s*(\\?|\\d+)", Pattern.CASE_INSENSITIVE);

    /** Installs the provider, empty (the tests of a class share one JVM). */
    public static void install() {
        CONTACTS.clear();
        PHONES.clear();
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with one mobile number, as the phone's contacts app would. */
    public static void add(String name, String number) {
        add(name, new String[]{number});
    }

    /** Adds a contact with its mobile numbers; returns its id. */
    public static long add(String name, String... numbers) {
        long id = CONTACTS.size() + 1;
        Map<String, Object> contact = new HashMap<>();
        contact.put(Contacts._ID, id);
        contact.put(Contacts.LOOKUP_KEY, "key" + id);
        contact.put(Contacts.DISPLAY_NAME, name);
        contact.put(Contacts.HAS_PHONE_NUMBER, 1);
        contact.put(Contacts.IN_VISIBLE_GROUP, 1);
        contact.put(Contacts.STARRED, 0);
        CONTACTS.add(contact);
        for (String number : numbers) {
            Map<String, Object> phone = new HashMap<>(contact);
            phone.put(Phone._ID, (long) PHONES.size() + 1);
            phone.put(Phone.CONTACT_ID, id);
            phone.put(Phone.NUMBER, number);
            phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
            phone.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            PHONES.add(phone);
        }
        return id;
    }

    /** Whether the contacts table holds a contact of this name. */
    public static boolean has(String name) {
        return CONTACTS.stream().anyMatch(c -> name.equals(c.get(Contacts.DISPLAY_NAME)));
    }

    /** The rows that the selection's "column = value" conditions (not the mime types) let through. */
    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        Matcher m = CONDITION.matcher(selection == null ? "" : selection);
        int arg = 0;
        while (m.find()) {
            String value = "?".equals(m.group(2)) ? args[arg++] : m.group(2);
            Object have = row.get(m.group(1));
            if (have != null && !Phone.MIMETYPE.equals(m.group(1)) && !m.group(0).toUpperCase().contains("LIKE")
                    && !value.equals(String.valueOf(have))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // One contact: contacts/<id> or contacts/lookup/<key>/<id>.
        boolean one = uri.toString().startsWith(Contacts.CONTENT_URI + "/");
        // A number lookup: phone_lookup/<number>, the numbers' rows that match it.
        boolean lookup = uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI + "/");
        List<Map<String, Object>> rows = uri.equals(Contacts.CONTENT_URI) || one ? CONTACTS
                : uri.equals(Phone.CONTENT_URI) || uri.equals(ContactsContract.Data.CONTENT_URI) || lookup ? PHONES
                : new ArrayList<>();
        // No projection: all the table's columns.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]));
        Matcher byContact = CONTACT_ID.matcher(selection == null ? "" : selection);
        // "contact_id=?": the id is the argument of that placeholder.
        String contactId = !byContact.find(0) ? null : !"?".equals(byContact.group(1)) ? byContact.group(1)
                : selectionArgs[selection.substring(0, byContact.start()).replaceAll("[^?]", "").length()];
        for (Map<String, Object> row : rows) {
            if (!matches(row, selection, selectionArgs) || contactId != null && !contactId.equals(String.valueOf(row.get(Phone.CONTACT_ID)))
                    || one && !uri.getLastPathSegment().equals(String.valueOf(row.get(Contacts._ID)))
                    || lookup && !uri.getLastPathSegment().equals(row.get(Phone.NUMBER))
                    || selectionArgs != null && Arrays.stream(selectionArgs).anyMatch(a -> a.startsWith("vnd.android.cursor.item/"))
                            && Arrays.stream(selectionArgs).noneMatch(a -> a.equals(row.get(Phone.MIMETYPE)))
                    // A name search ("display_name LIKE ?", "%text%"): SQLite's LIKE ignores ASCII case.
                    || (Contacts.DISPLAY_NAME + " LIKE ?").equals(selection) && !String.valueOf(row.get(Contacts.DISPLAY_NAME))
                            .toLowerCase().contains(selectionArgs[0].replace("%", "").toLowerCase())) {
                continue;
            }
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : cursor.getColumnNames()) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting a contact's raw contacts ("contact_id = ?") removes the contact and its data.
        int before = CONTACTS.size();
        CONTACTS.removeIf(c -> matches(Map.of(Phone.CONTACT_ID, c.get(Contacts._ID)), selection, selectionArgs));
        PHONES.removeIf(p -> matches(Map.of(Phone.CONTACT_ID, p.get(Phone.CONTACT_ID)), selection, selectionArgs));
        return before - CONTACTS.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A contact's columns, e.g. starred ("_id=?").
        int count = 0;
        for (Map<String, Object> c : CONTACTS) {
            if (matches(c, selection, selectionArgs)) {
                for (String key : values.keySet()) {
                    c.put(key, values.get(key));
                }
                count++;
            }
        }
        return count;
    }
}
