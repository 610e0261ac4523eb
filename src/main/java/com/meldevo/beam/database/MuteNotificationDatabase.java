/*
 * Keeps a per-conversation mute end value in one SQLite table, muteNotification, keyed by
 * conversation ID. A process-wide instance is created by initialize and then read through
 * getInstance, so initialize must run first or getInstance returns null. A stored endMute of 0.0
 * means not muted, and any other value, including MUTE_FOREVER at -1.0, reads as muted. Writers
 * either update the row or insert-replace it, readers query one row by key, and the two clear
 * methods delete one row or every row.
 */
package com.meldevo.beam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldevo.utils.Log;

public class MuteNotificationDatabase extends SQLiteOpenHelper
{
    /**
     * Set once by initialize and null until then.
     */
    private static MuteNotificationDatabase instance;
    /**
     * Stored value meaning not muted, and also what getMuteNotification returns when no row is
     * found or reading fails.
     */
    public static final Double DEFAULT_END_MUTE = 0.0;
    /**
     * End value for an indefinite mute; since it is non-zero, isConversationMuted reports it as
     * muted.
     */
    public static final Double MUTE_FOREVER = -1.0;

    private MuteNotificationDatabase(Context context)
    {
        // Schema version 1; raising it runs onUpgrade, which drops every stored mute.
        super(context, "DatabaseMuteNotification", null, 1);
    }

    public static void initialize(Context context)
    {
        // A second call keeps the first instance and ignores the new context.
        if (instance != null)
            return;
        instance = new MuteNotificationDatabase(context);
    }

    public static MuteNotificationDatabase getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE muteNotification (conversationID TEXT PRIMARY KEY, endMute DOUBLE);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Existing rows are discarded on upgrade, not migrated.
        db.execSQL("DROP TABLE if exists muteNotification");
        onCreate(db);
    }

    public boolean isConversationMuted ( String conversationID ) {
        Log.log("DatabaseMuteNotification"  ,": isConversationIDMuted: conversationID=", conversationID);

        boolean isIn = false;
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.rawQuery("SELECT endMute FROM muteNotification WHERE conversationID = ?;", new String[]{ conversationID });

        // No row means not muted. Otherwise the Double constant is unboxed, so this is a numeric
        // comparison: a stored -1.0 gives -1.0 != 0.0, which is true.
        if (c.moveToNext()) {
            isIn = c.getDouble (0) != DEFAULT_END_MUTE; //a end mute different of 0 means muted
            Log.log("DatabaseMuteNotification"  ,": isConversationIDMuted: c.getDouble=", c.getDouble(0), ", isIn=", isIn);
        }
        c.close();
        return isIn;
    }

    //endMute equals to 0.0 it's not mute, any other value it's muted
    public void setMuteNotification (String conversationID, double endMute) {
        Log.log("DatabaseMuteNotification"  ,": setMuteNotification: conversationID=", conversationID, ", endMute=", endMute);
        if(DEFAULT_END_MUTE.equals(String.valueOf(endMute))) {
            return;
        }
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("conversationID", conversationID);
        // The value is put as text; the DOUBLE column's numeric affinity lets SQLite keep it as a
        // number, and getMuteNotification reads it back as a string and parses it.
        values.put("endMute", String.valueOf(endMute));
        // A row that exists with endMute 0.0 reads as not muted, so the insert replaces that row
        // on the primary key.
        if(isConversationMuted(conversationID)) {
            db.update("muteNotification", values, "conversationID = ?", new String[]{conversationID});
        } else {
            db.insertWithOnConflict("muteNotification", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public Double getMuteNotification (String conversationID) {
        Double ret = DEFAULT_END_MUTE;
        Log.log("DatabaseMuteNotification"  ,": getMuteNotification: conversationID=", conversationID, ", endMute=", ret);

        try{
            final SQLiteDatabase db = getReadableDatabase();
            final Cursor c = db.rawQuery("SELECT endMute FROM muteNotification WHERE conversationID = ?;", new String[]{conversationID});

            if (c.moveToNext()) {
                // Any exception in this block, including a value that does not parse, is caught
                // below and leaves the 0.0 default.
                ret = Double.parseDouble(c.getString(0));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void deleteConversationMute (String conversationID) {
        Log.log("DatabaseMuteNotification"  ,": deleteConversationMute: conversationID=", conversationID);

        SQLiteDatabase db = getWritableDatabase();
        // With the row gone, the conversation reads as not muted, just as with a stored 0.0.
        db.delete("muteNotification", "conversationID=?", new String[]{conversationID});
    }

    public void clearAllConversationMute () {
        Log.log("DatabaseMuteNotification"  ,": clearAllConversationMute");

        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row.
        db.delete("muteNotification", null, null);
    }
}
