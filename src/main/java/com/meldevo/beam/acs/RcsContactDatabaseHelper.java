/*
 * Keeps a local record of which device contacts have RCS numbers, in RCS_CONTACTS_TABLE opened
 * through ContactDbOpenHelper. updateRcsContacts reads a contact's phone rows from the Android
 * contacts provider, keeps those matching the given ACS-form numbers, and inserts one row per
 * contact; deleteRcsContact removes a contact's row. The two getters read all rows back, as ids or
 * as ACS-form numbers. Database access goes through the synchronized getDatabase, which reopens a
 * closed database and schedules AutoCloseDbTask; that task closes the database while locking this
 * same object.
 */
package com.meldevo.beam.acs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RcsContactDatabaseHelper {
    private Context context;
    private ContactDbOpenHelper dbHelper;
    /**
     * Package-visible so AutoCloseDbTask can close it and set it to null under this object's lock;
     * getDatabase then reopens it.
     */
    SQLiteDatabase database;
    /**
     * Holds the single pending close task; the old one is cancelled and replaced on each reopen.
     */
    private AutoCloseDbTask closeTask;

    RcsContactDatabaseHelper(Context context) {
        this.context = context;
        dbHelper = new ContactDbOpenHelper(context);
        // The constructor opens the database without scheduling a close task, so this first handle
        // stays open until something else closes it.
        database = dbHelper.getWritableDatabase();
    }

    public synchronized SQLiteDatabase getDatabase() {
        // While the database is open no new timer is set, so the three-minute close counts from
        // the last reopen, not from the last use.
        if (database != null && database.isOpen()) {
            return database;
        }

        database = dbHelper.getWritableDatabase();

        if (closeTask != null) {
            closeTask.cancel();
        }
        closeTask = new AutoCloseDbTask(this);
        // 3 * 60000 ms, that is three minutes after this reopen.
        TaskScheduler.getTimer().schedule(closeTask, 3 * 60000);

        return database;
    }

    /**
     * Returns false for a null or empty list, a non-positive id, or when none of the contact's phone
     * rows is in rcsContacts. Only the numbers that rcsContacts holds (in the ACS form: no '+', last
     * 9 digits) are stored.
     */
    public boolean updateRcsContacts(long contactId,
                                     ArrayList<String> rcsContacts) {
        Log.log("RCSContactDatabaseHelper : updateRCSContacts");
        if (rcsContacts == null || rcsContacts.size() == 0 || contactId <= 0) {
            return false;
        }
        Log.log("RCSContactDatabaseHelper : updateRCSContacts: rcsContacts.size=", rcsContacts.size(), " contactId=",
                contactId);
        HashMap<Long, String> idMap = new HashMap<Long, String>();
        try {
            String[] projection = {
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                    ContactsContract.Data.MIMETYPE,
            };
            String where = ContactsContract.Data.MIMETYPE + "='"
                    + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    + "' AND " + ContactsContract.Data.CONTACT_ID + "="
                    + contactId;
            Log.log("RCSContactDatabaseHelper : updateRCSContacts: where=", where);
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, projection, where, null,
                    null);
            if (cursor != null) {
                try {
                    Log.log("RCSContactDatabaseHelper : updateRCSContacts: cursor.count=", cursor.getCount());
                    if (cursor.moveToFirst()) {
                        do {
                            // The where clause already filters by contactId, so every row maps to
                            // the same key and idMap holds at most one entry.
                            long id = contactId;
                            String number = cursor.getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                            String acsNumber = number == null ? "" : number.replace("+", "");
                            // Converts the number to ACS form before the lookup. For example
                            // "+441234567890" becomes "441234567890" and then its last nine digits
                            // "234567890"; a number of nine digits or fewer is used whole, and a
                            // null number becomes empty.
                            if (!rcsContacts.contains(acsNumber.substring(Math.max(0, acsNumber.length() - 9)))) {
                                continue;
                            }
                            if (idMap.containsKey(id)) {
                                String rawContactNumbers = idMap.get(id);
                                // Matching numbers are joined with ';' in their original
                                // normalized form, which getAllRcsContactNumbers later splits.
                                rawContactNumbers = rawContactNumbers + ";" + number;
                                idMap.put(id, rawContactNumbers);
                            } else {
                                idMap.put(id, number);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.log("RCSContactDatabaseHelper : updateRCSContacts: idMap.size=", idMap.size());
        if (idMap.size() == 0) {
            return false;
        }

        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (Map.Entry<Long, String> entry : idMap.entrySet()) {
                values.put("contact_id", entry.getKey());
                values.put("normalized_number", entry.getValue());
                // CONFLICT_IGNORE together with the UNIQUE contact_id leaves an existing row
                // untouched, so a contact already stored keeps its old numbers and the insert
                // returns -1.
                long id = database.insertWithOnConflict("RCS_CONTACTS_TABLE", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
                Log.log("RCSContactDatabaseHelper : updateRCSContacts:id added=", id);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        // True once the transaction commits, even if every insert was ignored as a duplicate.
        return true;
    }

    public boolean deleteRcsContact(long contactId) {
        Log.log("RCSContactDatabaseHelper : deleteRCSContact: contactId=", contactId);
        if (contactId <= 0) {
            return false;
        }

        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            // Deleting a contact that has no row is not an error, and the method still returns
            // true.
            int deletedCount = database.delete("RCS_CONTACTS_TABLE",
                    "contact_id=" + contactId, null);
            database.setTransactionSuccessful();
            Log.log("RCSContactDatabaseHelper : deleteRCSContact: deleted count (can be 0)=", deletedCount);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public ArrayList<Long> getAllRcsContactIds() {
        Log.log("RCSContactDatabaseHelper : getAllRCSContactId");
        ArrayList<Long> contactIds = new ArrayList<Long>();
        try {
            // Going through getDatabase reopens a closed database and restarts the close timer.
            Cursor cursor = getDatabase()
                    .rawQuery("SELECT * FROM RCS_CONTACTS_TABLE", null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        long contactId = cursor.getLong(cursor
                                .getColumnIndex("contact_id"));
                        contactIds.add(contactId);
                    }
                    Log.log("RCSContactDatabaseHelper : getAllRCSContactId: success, list.size=", contactIds.size());
                } finally {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactIds;
    }

    public ArrayList<String> getAllRcsContactNumbers() {
        Log.log("RCSContactDatabaseHelper : getAllRCSContactNumber");
        ArrayList<String> numbers = new ArrayList<String>();
        try {
            Cursor cursor = getDatabase()
                    .rawQuery("SELECT * FROM RCS_CONTACTS_TABLE", null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String normalizedNumber = cursor.getString(cursor
                                .getColumnIndex("normalized_number"));

                        if (!TextUtils.isEmpty(normalizedNumber)) {
                            // Splits the ';'-joined numbers and reduces each one to the ACS form
                            // that updateRcsContacts compares against: no '+' and at most the last
                            // nine digits.
                            for (String single : normalizedNumber.split(";")) {
                                single = single.replace("+",
                                        "");
                                if (single.length() > 9) {
                                    single = single
                                            .substring(single.length() - 9);
                                }
                                // Empty pieces, for example from "a;;b" or a lone "+", are
                                // dropped.
                                if (!TextUtils.isEmpty(single)) {
                                    numbers.add(single);
                                }
                            }
                        }
                    }
                    Log.log("RCSContactDatabaseHelper : getAllRCSContactNumber: success, list.size=", numbers.size());
                } finally {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return numbers;
    }

}
