/*
 * Stores two optional text settings, im and ringtone, for each remote URI in one SQLite table. As
 * with the mute store, initialize must create the process-wide instance before getInstance returns
 * non-null. Each setter first checks for a row with hasRingtone, then updates only its own column
 * or inserts a new row, so setting one value leaves the other intact. Getters return null when the
 * URI has no row or the column was never set, and the clear methods null one column across all
 * rows without deleting any row.
 */
package com.meldevo.beam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RingtoneDatabase extends SQLiteOpenHelper
{
    private static RingtoneDatabase instance;

    private RingtoneDatabase(Context context)
    {
        // Schema version 1; onUpgrade drops the table, losing all stored values.
        super(context, "DatabaseRingtones", null, 1);
    }

    public static void initialize(Context context)
    {
        if (instance != null)
            return;
        instance = new RingtoneDatabase(context);
    }

    public static RingtoneDatabase getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE ringtones (remoteUri TEXT PRIMARY KEY, im TEXT, ringtone TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE if exists ringtones");
        onCreate(db);
    }

    /**
     * Counts the rows for the URI and is true once one exists, whatever its columns hold, so it
     * tests whether the row is present, not whether a ringtone is set.
     */
    private boolean hasRingtone(String remoteUri)
    {
        boolean isIn = false;
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.rawQuery("SELECT COUNT(*) FROM ringtones WHERE remoteUri = ?;", new String[]{remoteUri});
        if (c.moveToNext())
            isIn = 0 < c.getInt(0);
        c.close();
        return isIn;
    }

    public void setIm(String remoteUri, String im)
    {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("remoteUri", remoteUri);
        values.put("im", im);
        // Updating keeps the other column's value; a fresh insert leaves that column null.
        if (hasRingtone(remoteUri))
            db.update("ringtones", values, "remoteUri = ?", new String[]{remoteUri});
        else
            db.insert("ringtones", null, values);
    }

    public void setRingtone(String remoteUri, String ringTone)
    {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("remoteUri", remoteUri);
        values.put("ringtone", ringTone);
        if (hasRingtone(remoteUri))
            db.update("ringtones", values, "remoteUri = ?", new String[]{remoteUri});
        else
            db.insert("ringtones", null, values);
    }

    public String getIm(String remoteUri)
    {
        String ret = null;
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.rawQuery("SELECT im FROM ringtones WHERE remoteUri = ?;", new String[]{remoteUri});
        if (c.moveToNext())
            ret = c.getString(0);
        c.close();
        return ret;
    }

    public String getRingtone(String remoteUri)
    {
        String ret = null;
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.rawQuery("SELECT ringtone FROM ringtones WHERE remoteUri = ?;", new String[]{remoteUri});
        if (c.moveToNext())
            ret = c.getString(0);
        c.close();
        return ret;
    }

    public void clearAllRingtones()
    {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        // Rows are kept with ringtone set to null, so getRingtone then returns null while im
        // survives.
        values.putNull("ringtone");
        db.update("ringtones", values, null, null);
    }

    public void clearAllIms()
    {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.putNull("im");
        db.update("ringtones", values, null, null);
    }
}
