/*
 * Opens the SQLite file holding one table that maps a contact id to its phone numbers. A fresh
 * install creates the table. Any version increase drops the table with all its rows and recreates
 * it empty, so raising DATABASE_VERSION clears stored data instead of migrating it.
 */
package com.meldevo.beam.acs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldevo.utils.Log;

class ContactDbOpenHelper extends SQLiteOpenHelper {
    //When database changes, update the version.
    private static final int DATABASE_VERSION = 14;
    private static final String DATABASE_NAME = "oblafen.rcs.contacts.db";

    public ContactDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.logToSinks("RCSContactDatabaseHelper: creating database....");
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        // The UNIQUE contact_id lets an insert with conflict-ignore keep the first row per
        // contact.
        String create = "CREATE TABLE " + "RCS_CONTACTS_TABLE"
                + " (contact_id INTEGER UNIQUE, normalized_number TEXT);";
        db.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.logToSinks("RCSContactDatabaseHelper: onUpgrade: oldVersion=", oldVersion,
                ", newVersion=", newVersion);
        db.execSQL("DROP TABLE IF EXISTS " + "RCS_CONTACTS_TABLE");
        createTable(db);
    }
}
