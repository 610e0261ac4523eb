/*
 * Creates and migrates the SQLite schema behind ChatHistoryContentProvider, and holds static
 * helpers that read history previews and rebuild the group-session tables from them. onCreate
 * builds every table at the current layout, while onUpgrade applies guarded steps in order of the
 * old version. The group-table rebuild runs before HISTORY_TABLE is dropped and recreated, because
 * it reads its data from that table. The preview readers select the newest row per conversation
 * with a MAX(_ID) subquery joined back to the table.
 */
package com.meldevo.oblafen.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * The static helpers take an SQLiteDatabase argument so onUpgrade can call them on the database
 * being upgraded, without reopening it.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * A fresh file is created at version 12, and an existing database with a lower stored version
     * is upgraded on first open.
     */
    DatabaseHelper(Context context) {
        super(context, ChatHistoryContentProvider.DATABASE_NAME, null, 12);
    }


    /**
     * After the tables, a fresh install adds is_broadcast using the same ALTER as the version-7
     * upgrade step, so new and upgraded databases end with the same group-session columns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createHistoryTable(db);
        createGroupSessionTable(db);
        createGroupParticipantTable(db);
        createThumbnailsTable(db);
        createEnrichedCallInfoTable(db);
        createEnrichedCallMediaTable(db);
        insertBroadcastColumnGroupChatTable(db);
    }

    private void createHistoryTable(SQLiteDatabase db) {
        // call_id and init_gm_id are UNIQUE, and the provider's REPLACE inserts rely on this to
        // keep one row per value. SQLite allows several NULLs in a UNIQUE column, so rows lacking
        // these values never collide.
        db.execSQL("CREATE TABLE HISTORY_TABLE (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "owner TEXT," +
                "remote_uri TEXT," +
                "remote_name TEXT," +
                "type INTEGER," +
                "direction INTEGER," +
                "sns INTEGER," +
                "content TEXT," +
                "content2 TEXT," +
                "content3 TEXT," +
                "content4 TEXT," +
                "content5 TEXT," +
                "content6 TEXT," +
                "content7 TEXT," +
                "msgid TEXT," +
                "date INTEGER," +
                "read INTEGER," +
                "extra INTEGER," +
                "imdn INTEGER," +
                "disposition_flags INTEGER," +
                "call_id TEXT UNIQUE," +
                "init_gm_id TEXT UNIQUE" +
                ");");
    }

    private void createGroupSessionTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE GROUP_SESSIONS_TABLE (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "owner TEXT," +
                "remote_uri TEXT," +
                "remote_name TEXT," +
                "group_session_id TEXT," +
                "subject TEXT," +
                "state INTEGER," +
                "end_reason TEXT," +
                "creation_date INTEGER," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT" +
                ");");
    }

    private void createGroupParticipantTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE GROUP_PARTICIPANTS_TABLE (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "group_session_id TEXT," +
                "participant_uri TEXT," +
                "participant_name TEXT," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT" +
                ");");
    }

    private void createThumbnailsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE THUMBNAILS_TABLE (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "session_id TEXT," +
                "type TEXT," +
                "data BLOB," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT" +
                ");");
    }

    /**
     * The defaults for priority (0) and status (-1) apply when an insert omits those columns.
     */
    private void createEnrichedCallInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE enriched_call_info (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "number TEXT," +
                "subject TEXT," +
                "location TEXT," +
                "priority INTEGER DEFAULT 0," +
                "status INTEGER DEFAULT -1," +
                "timestamp INTEGER," +
                "session_id TEXT," +
                "rich_call_started TEXT" +
                ");");
    }

    private void createEnrichedCallMediaTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE enriched_call_media (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "rcs_id TEXT," +
                "number TEXT," +
                "name TEXT," +
                "body TEXT," +
                "type INTEGER DEFAULT -1," +
                "status INTEGER," +
                "progress INTEGER," +
                "error INTEGER," +
                "box INTEGER," +
                "call_info_id TEXT," +
                "read_type INTEGER DEFAULT 0" +
                ");");
    }

    /**
     * The SQLException catch means running this on a table that already has the column only prints
     * a stack trace.
     */
    private void insertBroadcastColumnGroupChatTable(SQLiteDatabase db) {
        Log.logToSinks(ChatHistoryContentProvider.class.getSimpleName() +
                ": insertBroadcastColumnGroupChatTable");
        try {
            db.execSQL(
                    " ALTER TABLE GROUP_SESSIONS_TABLE ADD COLUMN " +
                          "is_broadcast INTEGER DEFAULT 0");

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each step is guarded by oldVersion and runs in sequence, so an upgrade from any older
     * version runs every later step. From 9, for example, only the disposition_flags step and the
     * two HISTORY_TABLE rebuilds run. The rebuilds drop HISTORY_TABLE and recreate it empty, so
     * history rows are not carried into version 12.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.logToSinks("DatabaseHelper: onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);
        // All three columns are added inside one try, so if one ALTER fails, the ones after it are
        // skipped.
        if (oldVersion < 2) {
            try {
                db.execSQL(" ALTER TABLE HISTORY_TABLE ADD COLUMN content4 TEXT");
                db.execSQL(" ALTER TABLE HISTORY_TABLE ADD COLUMN content5 TEXT");
                db.execSQL(" ALTER TABLE HISTORY_TABLE ADD COLUMN content6 TEXT");
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        // These CREATE statements have no IF NOT EXISTS, so the tables must not already exist when
        // this step runs.
        if (oldVersion < 3) {
            createGroupSessionTable(db);
            createGroupParticipantTable(db);
        }
        if (oldVersion < 4) {
            createThumbnailsTable(db);
        }
        if (oldVersion < 5) {
            createEnrichedCallInfoTable(db);
            createEnrichedCallMediaTable(db);
        }
        if (oldVersion < 7){
            insertBroadcastColumnGroupChatTable(db);
        }
        if (oldVersion < 8) {
            db.execSQL(" ALTER TABLE HISTORY_TABLE ADD COLUMN content7 TEXT");
        }
        if (oldVersion < 9) {
            db.execSQL(" ALTER TABLE HISTORY_TABLE ADD COLUMN imdn INTEGER");
        }

        if (oldVersion < 10) {
            db.execSQL(" ALTER TABLE HISTORY_TABLE ADD COLUMN disposition_flags INTEGER");
        }
        // Placed after the column additions and before the drop, because upgradeDB selects
        // content7, imdn and disposition_flags from HISTORY_TABLE to fill the group tables created
        // at the <3 step.
        if (oldVersion < 3) {
            upgradeDB(db, OblafenController.getInstance().getLocalUserUri());
        }
        // From version 10 or lower, both this step and the next drop and recreate the table, so it
        // is rebuilt twice.
        if (oldVersion < 11) {
            db.execSQL("DROP TABLE IF EXISTS HISTORY_TABLE");
            createHistoryTable(db);
        }
        if (oldVersion < 12) {
            db.execSQL("DROP TABLE IF EXISTS HISTORY_TABLE");
            createHistoryTable(db);
        }

    }

    /**
     * Fills the group tables from history for myselfUri, which onUpgrade takes from
     * OblafenController.
     */
    public static void upgradeDB(SQLiteDatabase db, String myselfUri) {
        Log.log("DatabaseHelper: upgradeDB: myselfUri = ", myselfUri);

        upgradeGroupChatTable(db, myselfUri);

    }

    /**
     * Loads previews and keeps the TYPE_9 entries that are not pending. For each session id not
     * yet in GROUP_SESSIONS_TABLE, it inserts a session row with owner, remote data and creation
     * date, then the participant rows.
     */
    private static void upgradeGroupChatTable(SQLiteDatabase db, String myselfUri) {

        Log.log("DatabaseHelper:  upgradeDB: upgradeGroupChatTable: myselfUri = ", myselfUri);
        List<HistoryEntry> baseArray = loadHistoryPreviewLite(db, myselfUri);
        List<HistoryEntry> historyEntries = new ArrayList<>();
        for (HistoryEntry entry : baseArray) {
            if (!entry.pending && ((entry.type == HistoryEntry.TYPE_9))) {
                historyEntries.add(entry);
            }
        }

        for (HistoryEntry entry : historyEntries) { //get an entry for each group chat & add to database

            Log.log("DatabaseHelper: upgradeDB: upgradeGroupChatTable: sessionId = ", entry.content2);
            // The existence check keeps a rerun from inserting the same session twice. These
            // inserts go straight to the database, so no ContentResolver notification is sent.
            if (!isGroupChatEntry(db, myselfUri, entry.content2)) {
                ContentValues values = new ContentValues();

                values.put("owner", myselfUri);
                values.put("remote_uri", entry.remoteUri);
                values.put("remote_name", entry.remoteDisplayName);
                values.put("group_session_id", entry.content2);
                values.put("creation_date", entry.timestamp);

                db.insert("GROUP_SESSIONS_TABLE", null, values);
                // For group previews, remoteUri is the comma-joined member list, so "a,b,c" yields
                // three participants.
                String[] participants = entry.remoteUri.split(",");

                upgradeGroupChatParticipantTable(db, myselfUri, entry.content2, participants);
            }
        }
    }

    /**
     * Adds one row per participant, skipping the local user with a case-insensitive comparison.
     * The values map is cleared on each pass so one instance can be reused.
     */
    private static void upgradeGroupChatParticipantTable(SQLiteDatabase db, String myselfUri, String sessionId, String[] participants) {

        Log.log("DatabaseHelper: upgradeDB: upgradeGroupChatParticipantTable: sessionId = ", sessionId);
        ContentValues values = new ContentValues();
        for (String participant : participants) {
            if (!myselfUri.equalsIgnoreCase(participant)) {
                values.clear();
                values.put("group_session_id", sessionId);
                values.put("participant_uri", participant);
                db.insert("GROUP_PARTICIPANTS_TABLE", null, values);
            }
        }
    }

    /**
     * Returns the newest row per remote_uri among type 11, type 0 and type 8 rows with null
     * content2, with the 1024 extra bit clear, filtered by owner when one is given. With a
     * non-null user URI, the group previews come first and the one-to-one rows follow. The times
     * come from SystemClock.currentThreadTimeMillis, which counts this thread's running time, and
     * are only logged.
     */
    public static List<HistoryEntry> loadHistoryPreviewLite(SQLiteDatabase db, String localUserUri) {
        long time = SystemClock.currentThreadTimeMillis();
        Cursor cursor;
        String extraFlag = "0";


        if (localUserUri == null) {
            cursor = db.rawQuery("SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, " +
                    "content2, content3, content4, content5, content6, content7, " +
                    "date, type, extra, imdn, disposition_flags FROM HISTORY_TABLE JOIN " +
                    "(SELECT MAX(_ID) AS m, remote_uri AS r FROM HISTORY_TABLE WHERE " +
                    "((type=11" +
                    " OR type=0" +
                    " OR (type=8" +
                    " AND content2 IS NULL))) AND ((extra & 1024)=" + extraFlag + ") GROUP BY r) ON _ID=m", null);
        } else {
            cursor = db.rawQuery("SELECT _ID, direction, read, sns, remote_name, remote_uri, msgid, content, " +
                    "content2, content3, content4, content5, content6, content7, " +
                    "date, type, extra, imdn, disposition_flags FROM HISTORY_TABLE JOIN " +
                    "(SELECT MAX(_ID) AS m, remote_uri AS r FROM HISTORY_TABLE WHERE " +
                    "(owner=?" +
                    " AND (type=11" +
                    " OR type=0" +
                    " OR (type=8" +
                    " AND content2 IS NULL))) AND ((extra & 1024)=" + extraFlag + ") GROUP BY r) ON _ID=m",
                    new String[]{localUserUri});
        }
        long time2 = SystemClock.currentThreadTimeMillis();
        List<HistoryEntry> entries;
        try {
            Log.logToSinks("DatabaseHelper: loadHistoryPreviewLite: count: ", cursor.getCount());
            entries = new ArrayList<>();
            // On an empty result moveToFirst returns false and the list stays empty.
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    HistoryEntry entry = HistoryHandler.createEntryFromCursorSimple(cursor);
                    entries.add(entry);
                }
                while (cursor.moveToNext());
            }
            long time3 = SystemClock.currentThreadTimeMillis();

            List<HistoryEntry> history = localUserUri == null ? null : getGroupHistoryPreview(db, localUserUri);
            long time4 = SystemClock.currentThreadTimeMillis();
            Log.logToSinks("DatabaseHelper: loadHistoryPreviewLite: loadHistoryPreviewLite query: ", (time2 - time),
                    " createEntryFromCursor interator through cursor: ", (time3 - time2),
                    " getGroupHistoryPreview: ", (time4 - time3));
            // Appending to the group list puts group entries ahead of the one-to-one ones.
            if (null != history) {
                history.addAll(entries);
                entries = history;
            }
        } finally {
            // Closes the cursor even if building an entry throws.
            if (null != cursor) {
                cursor.close();
            }
        }
        return entries;
    }

    /**
     * Builds one TYPE_9 entry per content2 session for the owner, from rows of that type whose
     * content compares >= "0". Each entry takes its date from the session's newest row, and its
     * remoteUri is the comma-joined distinct remote_uri values of all the session's rows, newest
     * first.
     */
    public static List<HistoryEntry> getGroupHistoryPreview(SQLiteDatabase db, String localUserUri) {
        String[] historyGroupProjection = new String[]{
                "date",
                "content2",
                "remote_uri"
        };

        String selection = "owner" + "=?" + " AND " +
                "type" + "=?" + " AND " +
                "content" + " >=?";
        String[] selectionArgs = new String[]{
                localUserUri,
                String.valueOf(HistoryEntry.TYPE_9),
                "0"
        };

        // Grouping by content2 and _id leaves every row in its own group, because _id is unique,
        // so every matching row is returned.
        String grouBy = "content2" + " ," +
                "_id" + " ";

        // Descending content2 then _id keeps each session's rows together with the newest first.
        // The loop relies on this: the first row of a run creates the entry and sets its date.
        String orderBy = "content2" + " DESC," +
                "_id" + " DESC";

        Cursor cursor = db.query("HISTORY_TABLE", historyGroupProjection, selection, selectionArgs,
                grouBy, null, orderBy);

        List<HistoryEntry> entries = new ArrayList<>();
        try {
            Log.logToSinks("DatabaseHelper: getGroupHistoryPreview2: count: ", cursor.getCount());
            List<String> list = new ArrayList<>(5);
            StringBuilder sb = new StringBuilder(100);
            if (cursor.moveToFirst()) {
                HistoryEntry entry = null;
                String lastSessionId = null;
                do {
                    String sessionId = cursor.getString(1);
                    String remoteUri = cursor.getString(2);
                    // Rows (s2, _id 9, a), (s2, 8, b), (s2, 7, a), (s1, 5, c) give an entry for s2
                    // with remoteUri "a,b" and the date of row 9, then an entry for s1 with "c".
                    if (sessionId.equals(lastSessionId)) {
                        //add member to list
                        if (!list.contains(remoteUri)) {
                            list.add(remoteUri);
                            sb.append(",");
                            sb.append(remoteUri);
                            entry.remoteUri = sb.toString();
                        }
                    } else {
                        //new entry
                        list.clear();
                        // Reset for each new session so the duplicate check and the joined string
                        // start over.
                        sb.setLength(0);
                        list.add(remoteUri);
                        sb.append(remoteUri);

                        entry = new HistoryEntry();

                        entry.type = HistoryEntry.TYPE_9;
                        entry.timestamp = cursor.getLong(0);
                        entry.content2 = sessionId;
                        entry.remoteUri = remoteUri;

                        lastSessionId = sessionId;
                        entries.add(entry);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    /**
     * Returns true when GROUP_SESSIONS_TABLE has at least one row for this owner and session id. A
     * null argument returns false without querying.
     */
    public static boolean isGroupChatEntry(SQLiteDatabase db, String localUserUri, String groupSessionId) {
        if (null == groupSessionId || null == localUserUri) {
            return false;
        }
        boolean rc = true;
        String grouById = "owner=? AND group_session_id=?";
        String[] groupByArgs = new String[]{

                localUserUri,
                groupSessionId
        };

        String orderBy = "_id DESC";

        // The GROUP BY and the ordering do not change the outcome, because only the row count is
        // read.
        Cursor cursor = db.query("GROUP_SESSIONS_TABLE", null, grouById, groupByArgs,
                "_id", null, orderBy);


        if (null != cursor) {
            if (cursor.getCount() <= 0) {
                rc = false;
            } // there are no entries for group

        } else {
            rc = false;
        }
        return rc;
    }

}
