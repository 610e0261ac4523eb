/*
 * Stores chat, group-chat, thumbnail and enriched-call records in SQLite and serves them to other
 * components through content URIs, choosing a table for each insert, query, update and delete by
 * matching the URI against a fixed set of paths. Inserts into the history table also trim older
 * messages for the same conversation once a configured count is exceeded. In query, a few exact
 * URIs skip the matcher and run hand-written SQL that returns only the newest row per
 * conversation. Writes made through insert, update and delete notify the content resolver, so
 * cursors registered on the affected URI reload. onCreate must run before any database access,
 * because it creates the helper that every data method reads.
 */
package com.meldevo.oblafen.history;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.history.EnrichedCallMediaTable;
import oblafen.history.EnrichedCallTable$EnrichedCallInfo;
import oblafen.history.GroupChatContract;
import oblafen.history.GroupChatParticipantContract;
import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;
import oblafen.history.ThumbnailsTable;

/**
 * The platform calls onCreate before any other callback. Each callback fetches the writable
 * database from mOpenHelper on every call instead of keeping it in a field.
 */
public class ChatHistoryContentProvider extends ContentProvider {

    private static final String TAG = ChatHistoryContentProvider.class.getSimpleName();

    private static final int DATABASE_VERSION = 12;
    public static final String DATABASE_NAME = "com.meldevo.oblafen.history.db";

    // Maps content URIs to the codes below
    private static final UriMatcher sUriMatcher;
    /**
     * Codes returned by sUriMatcher. The five history codes are public so other classes can
     * compare against them; the four enriched-call codes are private.
     */
    public static final int HISTORY_ENTRIES = 1;
    public static final int HISTORY_ENTRY_ID = 2;
    public static final int HISTORY_GROUP_SESSIONS = 3;
    public static final int HISTORY_GROUP_PARTICIPANTS = 4;
    public static final int HISTORY_THUMBNAILS = 5;
    private static final int ENRICHED_CALL_INFO = 6;
    private static final int ENRICHED_CALL_MEDIA = 7;
    private static final int ENRICHED_CALL_INFO_NUMBER = 8;
    private static final int ENRICHED_CALL_MEDIA_NUMBER = 9;

    static {
        // NO_MATCH (-1) is the root result, so any URI not registered below yields -1 and reaches
        // the default branch of each switch, which throws IllegalArgumentException.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "history", HISTORY_ENTRIES);
        // "#" matches only a numeric segment: "history/42" gives HISTORY_ENTRY_ID, while
        // "history/abc" gives NO_MATCH. The id is later read back as path segment 1.
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "history/#", HISTORY_ENTRY_ID);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "groupchat_sessions", HISTORY_GROUP_SESSIONS);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "groupchat_participants", HISTORY_GROUP_PARTICIPANTS);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "thumbnails", HISTORY_THUMBNAILS);
        // "*" accepts any single text segment after "phone/". Only query handles these two phone
        // codes; delete, insert and update have no case for them, so they throw "Unknown URI".
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "enriched_call_info/phone/*", ENRICHED_CALL_INFO_NUMBER);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "enriched_call_info", ENRICHED_CALL_INFO);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "enriched_call_media/phone/*", ENRICHED_CALL_MEDIA_NUMBER);
        sUriMatcher.addURI("com.meldevo.beam2.history.content", "enriched_call_media", ENRICHED_CALL_MEDIA);
    }

    /**
     * Set in onCreate and never reassigned; every data method reads the database through it.
     */
    private DatabaseHelper mOpenHelper;


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        Log.log(TAG, " delete: uri = ", uri,
                ", selection = ", selection,
                ", selectionArgs = ", selectionArgs == null ? null : TextUtils.join(", ", selectionArgs));

        int count;
        // Each table code maps to one table, and the caller's selection and selectionArgs pass
        // through unchanged, so a null selection deletes every row of that table.
        switch (sUriMatcher.match(uri)) {
            case HISTORY_GROUP_SESSIONS:
                count = db.delete("GROUP_SESSIONS_TABLE", selection,
                        selectionArgs);

                break;

            case HISTORY_GROUP_PARTICIPANTS:
                count = db.delete("GROUP_PARTICIPANTS_TABLE",
                        selection, selectionArgs);
                break;

            case HISTORY_THUMBNAILS:
                count = db.delete("THUMBNAILS_TABLE", selection, selectionArgs);
                break;

            case HISTORY_ENTRIES:

                count = db.delete("HISTORY_TABLE", selection, selectionArgs);

                break;
            case HISTORY_ENTRY_ID:
                // Segment 0 is "history" and segment 1 is the numeric id. For example,
                // "history/42" with selection "read=0" becomes the clause "_id=42 AND (read=0)".
                // The caller's selectionArgs still bind only to placeholders inside its own
                // selection.
                String noteId = uri.getPathSegments().get(1);
                count = db.delete("HISTORY_TABLE",
                        "_id"
                                + "=" + noteId
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;
            case ENRICHED_CALL_INFO:
                count = db.delete("enriched_call_info", selection,
                        selectionArgs);
                // The request URI is replaced with the table URI so that the notifyChange below
                // reaches the same URI that query registers on enriched-call cursors, including
                // those opened through the phone-number paths.
                uri = EnrichedCallTable$EnrichedCallInfo.CONTENT_URI;
                break;
            case ENRICHED_CALL_MEDIA:
                count = db.delete("enriched_call_media", selection, selectionArgs);
                uri = EnrichedCallMediaTable.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Runs even when count is 0, so observers reload after a delete that removed nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public String getType(Uri uri) {
        // Only the five history codes have MIME types. The enriched-call codes fall to the default
        // branch and throw, like unknown URIs.
        switch (sUriMatcher.match(uri)) {
            case HISTORY_ENTRIES:
                return "vnd.android.cursor.dir/com.meldevo.beam2.history.content";

            case HISTORY_ENTRY_ID:
                return "vnd.android.cursor.item/com.meldevo.beam2.history.content";

            case HISTORY_GROUP_SESSIONS:
                return "vnd.android.cursor.dir/oblafen.groupchat.content";

            case HISTORY_GROUP_PARTICIPANTS:
                return "vnd.android.cursor.dir/oblafen.groupparticipants.content";

            case HISTORY_THUMBNAILS:
                return "vnd.android.cursor.dir/oblafen.thumbnails.content";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Keeps only the newest limit rows, by _id, of the listed types for one owner and remote_uri
     * whose content2 is null or empty, and deletes the rest. The subquery selects the limit
     * highest _ids under the same filter, and the outer clause deletes matching rows outside that
     * set. For example, with 2005 matching rows and limit 2000, the five lowest _ids go. Rows with
     * a non-empty content2 are never touched here. Returns the deleted count and sends no change
     * notification.
     */
    public int deleteOldChatMessages(String owner, String remoteUri, int limit) {
        String selection = "owner=? AND remote_uri=? AND " +
                "(type=? OR type=? OR type=? OR type=?) AND " +
                "( content2 is NULL OR content2 = '') AND " +
                "_id NOT IN ( SELECT _id FROM HISTORY_TABLE " +
                "WHERE owner=? AND remote_uri=? AND (type=? OR type=? OR type=? OR type=?) " +
                "AND ( content2 is NULL OR content2 = '') ORDER BY _id " +
                "DESC LIMIT ? ) ";

        // Thirteen values for thirteen placeholders, in order: owner, remote_uri and four types
        // for the outer filter, the same six for the subquery, then limit for LIMIT ?. Reordering
        // or dropping one shifts every later binding.
        String[] selectionArgs = {owner, remoteUri,
                String.valueOf(HistoryEntry.TYPE_0),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(HistoryEntry.TYPE_9),
                owner, remoteUri,
                String.valueOf(HistoryEntry.TYPE_0),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(limit)
        };

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int result = db.delete("HISTORY_TABLE", selection,
                selectionArgs);
        Log.log("ChatHistoryContentProvider: deleteOldChatMessages: result =",
                result, " limit =", limit, " remoteUri =", remoteUri);
        return result;
    }

    /**
     * Same keep-the-newest scheme as deleteOldChatMessages, but a conversation is identified by
     * content2 equal to contributionId, with six type placeholders and no remote_uri test. For
     * example, 2003 matching rows and limit 2000 delete the three lowest _ids. Returns the deleted
     * count without notifying observers.
     */
    public int deleteOldGroupChatMessages(String owner, String contributionId, int limit) {
        String selection = "owner=? AND " +
                " content2=? AND " +
                "(type=? OR type=? OR type=? OR type=? OR type=? OR type=?) AND " +
                "_id NOT IN ( SELECT _id FROM HISTORY_TABLE " +
                "WHERE owner=? AND content2=? AND " +
                "(type=? OR type=? OR type=? OR type=? OR type=? OR type=?) " +
                " ORDER BY _id " +
                "DESC LIMIT ? ) ";

        // Seventeen values in placeholder order: owner, contributionId and six types for the outer
        // filter, the same eight for the subquery, then limit last.
        String[] selectionArgs = {owner, contributionId,
                String.valueOf(HistoryEntry.TYPE_10),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(HistoryEntry.TYPE_9),
                owner, contributionId,
                String.valueOf(HistoryEntry.TYPE_10),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(HistoryEntry.TYPE_9),
                String.valueOf(limit)
        };

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int result = db.delete("HISTORY_TABLE", selection,
                selectionArgs);
        Log.log("ChatHistoryContentProvider: deleteOldGroupChatMessages: result =",
                result, " limit =", limit, " contributionId=", contributionId);
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Stays null unless an enriched-call insert gets a positive row id; otherwise control
        // reaches the SQLException at the end.
        Uri rowUri = null;
        int uriMatch = sUriMatcher.match(uri);

        Log.log(TAG, " insert: uri = ", uri,
                ", match=", uriMatch,
                ", initialValues = ", initialValues);

        // Used only by the two enriched-call branches; the helper methods for the other codes open
        // the database themselves.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (uriMatch == HISTORY_GROUP_SESSIONS) // here we listen for the group chat entries
        {
            return insertGroupChatSession(uri, initialValues);

        } else if (uriMatch == HISTORY_GROUP_PARTICIPANTS) {
            return insertGroupChatParticipant(uri, initialValues);

        } else if (uriMatch == HISTORY_THUMBNAILS) {
            return insertThumbnails(uri, initialValues);

        } else if (uriMatch == ENRICHED_CALL_INFO) {
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, which is why the
            // row id is tested before a URI is built.
            long rowId = db.insert("enriched_call_info", null, initialValues);
            if (rowId > 0) {
                rowUri = ContentUris.withAppendedId(EnrichedCallTable$EnrichedCallInfo.CONTENT_URI, rowId);
                // Notifies the table URI rather than the new row URI, which matches the URI that
                // query registers on enriched-call cursors.
                getContext().getContentResolver().notifyChange(EnrichedCallTable$EnrichedCallInfo.CONTENT_URI, null);
                return rowUri;
            }
        } else if (uriMatch == ENRICHED_CALL_MEDIA) {
            long rowId = db.insert("enriched_call_media", null, initialValues);
            if (rowId > 0) {
                rowUri = ContentUris.withAppendedId(EnrichedCallMediaTable.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(EnrichedCallMediaTable.CONTENT_URI, null);
                return rowUri;
            }
        } else if (uriMatch == HISTORY_ENTRIES) {
            Uri returnUri = insertHistoryEntries(uri, initialValues);
            // Runs only after insertHistoryEntries returns, because a failed insert throws first.
            // The same values choose the conversation to trim, so the new row counts toward the
            // limit.
            autoDeleteOldMessages(initialValues);
            return returnUri;
        }

        else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Reached only when an enriched-call insert returns a row id of 0 or less, since every
        // other branch returns or throws before this line.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Reads owner, remote_uri and content2 from the inserted values and may run both trims for one
     * insert. The one-to-one trim skips rows whose content2 is set, and the group trim matches
     * only rows whose content2 equals the inserted value. The outer catch ensures this method
     * never throws, so a failed trim cannot undo or fail the insert that triggered it.
     */
    private void autoDeleteOldMessages(ContentValues initialValues) {
        try {
            String remoteUri = initialValues.getAsString(
                    "remote_uri");
            String owner = initialValues.getAsString(
                    "owner");
            String contributionId = initialValues.getAsString(
                    "content2");
            // 2000 is kept only when parsing the resource string throws NumberFormatException;
            // otherwise the value returned by getChatMessageLimit is used. Any other exception
            // from that call goes to the outer catch, and both trims are skipped.
            int limit = 2000;
            try {
                limit = ChatSettingsHelper.getChatMessageLimit(getContext(),
                        Integer.parseInt(getContext().getString(
                                R.string.chat_messages_limit_key1)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Each trim has its own try block, so an exception in the one-to-one trim, such as a
            // bind or SQL error, does not stop the group trim.
            try {
                if (SettingsChatFileShareActivity.isOldChatMessageEnabled(getContext())) {
                    deleteOldChatMessages(owner, remoteUri, limit);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The group trim is gated by a different settings check than the one-to-one trim,
                // so either can run without the other.
                if (PreferencesController.isDeleteOldMessage(getContext())) {
                    deleteOldGroupChatMessages(owner, contributionId, limit);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Uri insertGroupChatParticipant(Uri uri, ContentValues initialValues) {
        // Both group_session_id and participant_uri must be present as keys, though their values
        // are not checked. A null initialValues is rejected here before any database work.
        if (initialValues == null || !initialValues.containsKey(
                "group_session_id") || !initialValues.containsKey(
                "participant_uri")) {
            throw new IllegalArgumentException(
                    "Missing value of group_session_id or participant_uri");
        }
        // Make a copy of the initial values
        ContentValues values = new ContentValues(initialValues);

        // Open a writable database
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Returns -1 on failure, for example a constraint violation, which leads to the
        // SQLException below.
        long rowId = db.insert("GROUP_PARTICIPANTS_TABLE", null, values);

        if (rowId > 0) {
            Uri rowUri = ContentUris.withAppendedId(
                    GroupChatParticipantContract.CONTENT_URI, rowId);
            // Notifies the new row's URI under GroupChatParticipantContract, so observers of that
            // contract's base URI see the change only if they registered for descendants.
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }

        // If the insert didn't work, then throw an exception
        throw new SQLException("Failed to insert row into " + uri);
    }

    private Uri insertThumbnails(Uri uri, ContentValues initialValues) {
        // Requires session_id and data keys; other columns pass through as given.
        if (initialValues == null || !initialValues.containsKey(
                "session_id") || !initialValues.containsKey("data")) {
            throw new IllegalArgumentException("Missing value of session_id or data");
        }
        // Make a copy of the initial values
        ContentValues values = new ContentValues(initialValues);

        // Open a writable database
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // A row id of 0 or less ends in the SQLException below instead of a returned URI.
        long rowId = db.insert("THUMBNAILS_TABLE", null, values);

        if (rowId > 0) {
            Uri rowUri = ContentUris.withAppendedId(ThumbnailsTable.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    private Uri insertGroupChatSession(Uri uri, ContentValues initialValues) {
        // Only the presence of group_session_id is checked before inserting into the sessions
        // table.
        if (initialValues == null || !initialValues.containsKey(
                "group_session_id")) {
            throw new IllegalArgumentException("A value of 'subject' must be specified");
        }
        // Make a copy of the initial values
        ContentValues values = new ContentValues(initialValues);

        // Open a writable database
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        long rowId = db.insert("GROUP_SESSIONS_TABLE", null, values);

        if (rowId > 0) {
            // Form a content URI pointing to the new row
            Uri rowUri = ContentUris.withAppendedId(
                    GroupChatContract.CONTENT_URI, rowId);

            // Send the change notification
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }

        // If the insert didn't work, then throw an exception
        throw new SQLException("Failed to insert row into " + uri);

    }

    private Uri insertHistoryEntries(Uri uri, ContentValues initialValues) {
        // Requires the msgid key; its value is not checked here.
        if (initialValues == null || !initialValues.containsKey("msgid")) {
            throw new IllegalArgumentException("A value of TASK_ID must be specified");
        }
        // Make a copy of the initial values
        ContentValues values = new ContentValues(initialValues);

        // Open a writable database
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        long rowId;

        boolean isCall = false;
        boolean isGroupEntryInitial = false;

        try {
            if (initialValues.containsKey("type")) {
                // The cast assumes the value was put as an Integer. A Long or String value throws
                // ClassCastException and a null value throws on unboxing; both are caught below,
                // leave both flags false and lead to a plain insert.
                int type = (Integer) initialValues.get("type");
                isCall = (type == HistoryEntry.TYPE_2) ||
                        (type == HistoryEntry.TYPE_3);
                isGroupEntryInitial = (type == HistoryEntry.TYPE_14);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // CONFLICT_REPLACE differs from a plain insert only when the new row violates a unique or
        // primary-key constraint. In that case SQLite deletes the existing row and inserts the new
        // one, which gets a fresh row id.
        if (isCall) { // here we only want to allow one call history entry per call ID
            rowId = db.insertWithOnConflict("HISTORY_TABLE", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            Log.log(TAG, ": insertHistoryEntries: callHistory: rowId=", rowId);
        } else if (isGroupEntryInitial) {
            rowId = db.insertWithOnConflict("HISTORY_TABLE", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            Log.log(TAG, ": insertHistoryEntries: initial entry in group: rowId=", rowId);
        } else {
            // A plain insert returns -1 on a constraint violation, which leads to the SQLException
            // below instead of replacing the existing row.
            rowId = db.insert("HISTORY_TABLE", null, values);
            Log.log(TAG, ": insertHistoryEntries: chat: rowId=", rowId);
        }

        // The notification below goes to the row URI under HistoryContract.CONTENT_URI, not the
        // request URI.
        if (rowId > 0) {
            // Form a content URI pointing to the new row
            Uri rowUri = ContentUris.withAppendedId(
                    HistoryContract.CONTENT_URI, rowId);

            // Send the change notification
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }

        // If the insert didn't work, then throw an exception
        throw new SQLException("Failed to insert row into " + uri);

    }

    @Override
    public boolean onCreate() {
        // Only builds the helper and reports success; each later call fetches the database through
        // it.
        mOpenHelper = new DatabaseHelper(
                getContext());
        return true;
    }

    /**
     * Returns one row per remote_uri: the subquery takes MAX(_ID) for each remote_uri among the
     * qualifying rows, and the join returns the full row with that _ID. For example, if a
     * remote_uri has qualifying _IDs 3, 7 and 9, only row 9 is returned. Only selectionArgs[0] is
     * used; projection, selection and sortOrder from query are ignored.
     */
    private Cursor performChatHistoryQuery(boolean useFlag, String[] selectionArgs) {
        String extraFlag;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // (extra & 1024) equals 1024 when that bit is set and 0 when it is clear, so useFlag picks
        // exactly one of the two row sets.
        extraFlag = useFlag ? "1024" : "0";
        String ownerId = null; //use this to filter by owner
        // A null or empty array leaves ownerId null and removes the owner filter; any elements
        // after the first are ignored.
        if (selectionArgs!= null && selectionArgs.length > 0) {
            ownerId = selectionArgs[0];
        }
        if (ownerId == null) { //do not use owner to filter event.
            // The type filter lives inside the subquery, so it decides which row counts as newest
            // per remote_uri. Type 11 qualifies only with a NULL content2, while type 8 accepts
            // NULL or an empty content2.
            return db.rawQuery("SELECT _ID, direction, read, sns, remote_name, " +
                            "remote_uri, msgid, content, content2, content3, " +
                            "content4, content5, content6, content7, date, " +
                            "type, extra, imdn, disposition_flags FROM HISTORY_TABLE JOIN " +
                            "(SELECT MAX(_ID) AS m, remote_uri AS r FROM HISTORY_TABLE WHERE " +
                            "((type=13" +
                            " OR (type=11" +
                            " AND content2 IS NULL)" +
                            " OR type=0" +
                            " OR (type=8" +
                            " AND (content2 IS NULL OR content2 = '')))) AND" +
                            " ((extra & 1024)=" + extraFlag + ") GROUP BY r) ON _ID=m",
                    null);
        }
        // use owner id to filter result
        return db.rawQuery("SELECT _ID, direction, read, sns, remote_name, " +
                        "remote_uri, msgid, content, content2, content3, " +
                        "content4, content5, content6, content7, date, " +
                        "type, extra, imdn, disposition_flags " +
                        "FROM HISTORY_TABLE JOIN " +
                        "(SELECT MAX(_ID) AS m, remote_uri AS r FROM HISTORY_TABLE WHERE " +
                        "(owner=?" +
                        " AND (type=13" +
                        " OR (type=11" +
                        " AND content2 IS NULL)" +
                        " OR type=0" +
                        " OR (type=8" +
                        " AND (content2 IS NULL OR content2 = '')))) AND" +
                        " ((extra & 1024)=" + extraFlag + ") GROUP BY r) ON _ID=m",
                new String[]{ownerId});
    }

    /**
     * Same newest-row-per-remote_uri query as performChatHistoryQuery with the 1024 bit required
     * clear, but type 8 rows must also have sns not equal to 10. Under SQL rules, a type 8 row
     * whose sns is NULL fails sns<>10 and is excluded as well.
     */
    private Cursor performChatHistoryQueryNoMMS(String[] selectionArgs) {
        String extraFlag = "0";
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        String ownerId = null;
        if (selectionArgs!= null && selectionArgs.length > 0) {
            ownerId = selectionArgs[0];
        }

        // do not use owner to filter result
        if (ownerId == null) {
            return db.rawQuery("SELECT _ID, direction, read, sns, remote_name, " +
                            "remote_uri, msgid, content, content2, content3, " +
                            "content4, content5, content6, content7, date, " +
                            "type, extra, imdn, disposition_flags " +
                            "FROM HISTORY_TABLE JOIN " +
                            "(SELECT MAX(_ID) AS m, remote_uri AS r FROM HISTORY_TABLE WHERE " +
                            "((type=13" +
                            " OR (type=11" +
                            " AND content2 IS NULL)" +
                            " OR type=0" +
                            " OR (type=8" +
                            " AND sns<>10" +
                            " AND (content2 IS NULL OR content2 = '')))) AND" +
                            " ((extra & 1024)=" + extraFlag + ") GROUP BY r) ON _ID=m",
                    null);
        }
        // use owner id to filter result
        return db.rawQuery("SELECT _ID, direction, read, sns, remote_name, " +
                        "remote_uri, msgid, content, content2, content3, " +
                        "content4, content5, content6, content7, date, " +
                        "type, extra, imdn, disposition_flags FROM HISTORY_TABLE JOIN " +
                        "(SELECT MAX(_ID) AS m, remote_uri AS r FROM HISTORY_TABLE WHERE " +
                        "(owner=?" +
                        " AND (type=13" +
                        " OR (type=11" +
                        " AND content2 IS NULL)" +
                        " OR type=0" +
                        " OR (type=8" +
                        " AND sns<>10" +
                        " AND (content2 IS NULL OR content2 = '')))) AND" +
                        " ((extra & 1024)=" + extraFlag + ") GROUP BY r) ON _ID=m",
                new String[]{ownerId});
    }

    /**
     * Newest row per remote_uri among type 8 rows with sns equal to 10, an empty or NULL content2
     * and the 1024 bit clear. No other type qualifies.
     */
    private Cursor performChatHistoryQueryMMSOnly(String[] selectionArgs) {
        String extraFlag = "0";
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        String ownerId = null;
        if (selectionArgs != null && selectionArgs.length > 0) {
            ownerId = selectionArgs[0];
        }

        // do not use owner to filter result
        if (ownerId == null) {
            return db.rawQuery("SELECT _ID, direction, read, sns, remote_name, " +
                            "remote_uri, msgid, content, content2, content3, " +
                            "content4, content5, content6, content7, date, " +
                            "type, extra, imdn, disposition_flags FROM HISTORY_TABLE JOIN " +
                            "(SELECT MAX(_ID) AS m, remote_uri AS r FROM HISTORY_TABLE WHERE " +
                            "((type=8" +
                            " AND sns=10" +
                            " AND (content2 IS NULL OR content2 = '')))" +
                            " AND" +
                            " ((extra & 1024)=" + extraFlag + ") GROUP BY r) ON _ID=m",
                    null);

        }

        // filter by owner id
        return db.rawQuery("SELECT _ID, direction, read, sns, remote_name, " +
                        "remote_uri, msgid, content, content2, content3, " +
                        "content4, content5, content6, content7, date, " +
                        "type, extra, imdn, disposition_flags FROM HISTORY_TABLE JOIN " +
                        "(SELECT MAX(_ID) AS m, remote_uri AS r FROM HISTORY_TABLE WHERE " +
                        "(owner=?" +
                        " AND (type=8" +
                        " AND sns=10" +
                        " AND (content2 IS NULL OR content2 = '')))" +
                        " AND" +
                        " ((extra & 1024)=" + extraFlag + ") GROUP BY r) ON _ID=m",
                new String[]{ownerId});
    }

    /**
     * Groups by content2 instead of remote_uri and applies no test on extra. Types 9 to 13 qualify
     * whatever their content2, but type 8 needs a non-empty content2. Under SQL grouping, all
     * qualifying rows with a NULL content2 form one group and give a single row.
     */
    private Cursor performGroupChatHistoryQuery(String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();


        String ownerId = null;
        if (selectionArgs != null && selectionArgs.length > 0) {
            ownerId = selectionArgs[0];
        }

        // do not use owner to filter result
        if (ownerId == null) {
            return db.rawQuery("SELECT _ID, direction, read, sns, remote_name, " +
                            "remote_uri, msgid, content, content2, content3, " +
                            "content4, content5, content6, content7, date, " +
                            "type, extra, imdn, disposition_flags FROM HISTORY_TABLE JOIN " +
                            "(SELECT MAX(_ID) AS m, content2 AS r FROM HISTORY_TABLE WHERE " +
                            "((type=13" +
                            " OR type=9" +
                            " OR type=10" +
                            " OR type=11" +
                            " OR type=12" +
                            " OR (type=8" +
                            " AND not content2 IS NULL AND not content2 = ''))) GROUP BY r) ON _ID=m",
                    null);

        }

        // filter by owner id
        return db.rawQuery("SELECT _ID, direction, read, sns, remote_name, " +
                        "remote_uri, msgid, content, content2, content3, " +
                        "content4, content5, content6, content7, date, " +
                        "type, extra, imdn, disposition_flags FROM HISTORY_TABLE JOIN " +
                        "(SELECT MAX(_ID) AS m, content2 AS r FROM HISTORY_TABLE WHERE " +
                        "(owner=?" +
                        " AND (type=13" +
                        " OR type=9" +
                        " OR type=10" +
                        " OR type=11" +
                        " OR type=12" +
                        " OR (type=8" +
                        " AND not content2 IS NULL AND not content2 = ''))) GROUP BY r) ON _ID=m",
                new String[]{ownerId});
    }

    /**
     * The five special URIs are compared for exact equality before the matcher runs, so they need
     * no matcher entries and ignore projection, selection and sortOrder. Their cursors get no
     * notification URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.log(TAG, " query: uri = ", uri,
                ", projection = ", projection == null ? null : TextUtils.join(", ", projection),
                ", selection = ", selection,
                ", selectionArgs = ", selectionArgs != null ? TextUtils.join(", ", selectionArgs) : null,
                ", sortOrder = ", sortOrder);

        // Used only by the enriched-call branches below; the other query methods open the database
        // themselves.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        if (HistoryContract.HISTORY_CHAT_URI.equals(uri)) {
            return performChatHistoryQuery(false, selectionArgs);
        } else if (HistoryContract.HISTORY_CHAT_WITH_FLAG_URI.equals(uri)) {
            return performChatHistoryQuery(true, selectionArgs);
        } else if (HistoryContract.HISTORY_NO_MMS_URI.equals(uri)) {
            return performChatHistoryQueryNoMMS(selectionArgs);
        } else if (HistoryContract.HISTORY_MMS_ONLY_URI.equals(uri)) {
            return performChatHistoryQueryMMSOnly(selectionArgs);
        } else if (HistoryContract.HISTORY_GROUP_CHAT_URI.equals(uri)) {
            return performGroupChatHistoryQuery(selectionArgs);
        }

        // Constructs a new query builder
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setStrict(true);

        int uriMatch = sUriMatcher.match(uri);
        Log.log(TAG, " query: uriMatch=", uriMatch);
        switch (uriMatch) {
            case HISTORY_ENTRIES:
            case HISTORY_ENTRY_ID:
                // Both history codes go to the same method with the unchanged request URI, which
                // is also used as the cursor's notification URI.
                return queryHistoryEntries(uri, projection, selection, selectionArgs, sortOrder);

            case HISTORY_GROUP_SESSIONS:
                return queryGroupSessions(uri, projection, selection, selectionArgs, sortOrder);

            case HISTORY_GROUP_PARTICIPANTS:
                return queryGroupParticipants(uri, projection, selection, selectionArgs, sortOrder);

            case HISTORY_THUMBNAILS:
                return queryThumbnails(uri, projection, selection, selectionArgs, sortOrder);

            case ENRICHED_CALL_INFO:
                qb.setTables("enriched_call_info");
                // The request URI is swapped for the table URI so the cursor's notification URI
                // matches the one that delete and update notify for this table.
                uri = EnrichedCallTable$EnrichedCallInfo.CONTENT_URI;
                break;

            case ENRICHED_CALL_MEDIA:
                qb.setTables("enriched_call_media");
                uri = EnrichedCallMediaTable.CONTENT_URI;
                break;

            case ENRICHED_CALL_INFO_NUMBER: {
                String number = uri.getLastPathSegment();

                qb.setTables("enriched_call_info");
                // The placeholder in the appended WHERE fragment comes before any placeholders in
                // selection in the built SQL, so the path value must be the first bound argument.
                qb.appendWhere("PHONE_NUMBERS_EQUAL(number, ?, 1)");
                String[] finalSelectionArgs = UiCommons.concatArrays(new String[]{number}, selectionArgs);

                // Built only for the log line; qb.query below builds the statement again from the
                // same inputs.
                String sql = qb.buildQuery(projection, selection, null, null, sortOrder, null);
                Log.log(TAG, " query: ENRICHED_CALL_INFO_NUMBER sql = ", sql, " fianlSelectionArgs = [",
                        TextUtils.join(", ", finalSelectionArgs), "]");
                Cursor c = qb.query(db, projection, selection, finalSelectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), EnrichedCallTable$EnrichedCallInfo.CONTENT_URI);

                return c;
            }

            case ENRICHED_CALL_MEDIA_NUMBER: {
                String callSessionId = uri.getLastPathSegment();

                qb.setTables("enriched_call_media");
                qb.appendWhere("PHONE_NUMBERS_EQUAL(number, ?, 1)");
                // As in the phone-number info branch, the path value is placed ahead of the
                // caller's arguments to fill the appended WHERE placeholder.
                String[] finalSelectionArgs = UiCommons.concatArrays(new String[]{callSessionId},
                        selectionArgs);

                String sql = qb.buildQuery(projection, selection, null, null, sortOrder, null);
                Log.log(TAG, " query: ENRICHED_CALL_MEDIA_NUMBER sql = ", sql,
                        " finalSelectionArgs = [", TextUtils.join(", ", finalSelectionArgs), "]");
                Cursor c = qb.query(db, projection, selection, finalSelectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(),
                        EnrichedCallMediaTable.CONTENT_URI);

                return c;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Reached only by the two plain enriched-call codes, with the caller's selection and
        // arguments passed through the strict builder.
        Cursor c = qb.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * sortOrder can carry a GROUP BY and an ORDER BY separated by "|". For example,
     * "group_session_id|_id ASC" gives groupBy "group_session_id" and orderBy "_id ASC", and
     * "group_session_id|" leaves orderBy null, which falls back to "_id DESC". Without a "|", the
     * whole string is the ORDER BY.
     */
    private Cursor queryGroupParticipants(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb;
        qb = new SQLiteQueryBuilder();

        qb.setTables("GROUP_PARTICIPANTS_TABLE");
        String groupBy = null;
        int whereIndex = sortOrder == null ? -1 : sortOrder.indexOf("|");

        // If no sort order is specified use the default
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id DESC";
        } else if (whereIndex > -1) {
            groupBy = sortOrder.substring(0, whereIndex);
            // Steps past the "|"; when it is the last character the index equals the length, and
            // orderBy is set to null.
            whereIndex++;
            if (whereIndex < sortOrder.length()) {
                orderBy = sortOrder.substring(whereIndex);
            } else {
                orderBy = null;
            }
        } else {
            orderBy = sortOrder;
        }

        if (orderBy == null) {
            orderBy = "_id DESC";
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        /*
         *
         * Does the query against the database
         */
        Cursor c = qb.query(db,            // The database to query
                projection,    // The columns to return from the query
                selection,     // The columns for the where clause
                selectionArgs, // The values for the where clause
                groupBy,       // The group by clause
                null,          // don't filter by row groups
                orderBy        // The sort order
        );

        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Same "groupBy|orderBy" convention and "_id DESC" default as queryGroupParticipants, applied
     * to the thumbnails table.
     */
    private Cursor queryThumbnails(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb;
        qb = new SQLiteQueryBuilder();

        qb.setTables("THUMBNAILS_TABLE");
        String groupBy = null;
        int whereIndex = sortOrder == null ? -1 : sortOrder.indexOf("|");

        // If no sort order is specified use the default
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id DESC";
        } else if (whereIndex > -1) {
            groupBy = sortOrder.substring(0, whereIndex);
            whereIndex++;
            if (whereIndex < sortOrder.length()) {
                orderBy = sortOrder.substring(whereIndex);
            } else {
                orderBy = null;
            }
        } else {
            orderBy = sortOrder;
        }

        if (orderBy == null) {
            orderBy = "_id DESC";
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        /*
         *
         * Does the query against the database
         */
        Cursor c = qb.query(db,            // The database to query
                projection,    // The columns to return from the query
                selection,     // The columns for the where clause
                selectionArgs, // The values for the where clause
                groupBy,       // The group by clause
                null,          // don't filter by row groups
                orderBy        // The sort order
        );

        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Same "groupBy|orderBy" parsing and "_id DESC" default as queryGroupParticipants, applied to
     * the group sessions table.
     */
    private Cursor queryGroupSessions(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb;
        qb = new SQLiteQueryBuilder();

        qb.setTables("GROUP_SESSIONS_TABLE");
        String groupBy = null;
        int whereIndex = sortOrder == null ? -1 : sortOrder.indexOf("|");

        // If no sort order is specified use the default
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id DESC";
        } else if (whereIndex > -1) {
            groupBy = sortOrder.substring(0, whereIndex);
            whereIndex++;
            if (whereIndex < sortOrder.length()) {
                orderBy = sortOrder.substring(whereIndex);
            } else {
                orderBy = null;
            }
        } else {
            orderBy = sortOrder;
        }

        if (orderBy == null) {
            orderBy = "_id DESC";
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        /*
         *
         * Does the query against the database
         */
        Cursor c = qb.query(db,            // The database to query
                projection,    // The columns to return from the query
                selection,     // The columns for the where clause
                selectionArgs, // The values for the where clause
                groupBy,       // The group by clause
                null,          // don't filter by row groups
                orderBy        // The sort order
        );

        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Same "groupBy|orderBy" parsing and "_id DESC" default as the other table queries, applied to
     * the history table. The cursor watches the request URI, so HISTORY_ENTRIES and
     * HISTORY_ENTRY_ID cursors register different URIs.
     */
    private Cursor queryHistoryEntries(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {


        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables("HISTORY_TABLE");
        int whereIndex = sortOrder == null ? -1 : sortOrder.indexOf("|");

        String groupBy = null;
        // If no sort order is specified use the default
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id DESC";
        } else if (whereIndex > -1) {
            groupBy = sortOrder.substring(0, whereIndex);
            whereIndex++;
            if (whereIndex < sortOrder.length()) {
                orderBy = sortOrder.substring(whereIndex);
            } else {
                orderBy = null;
            }
        } else {
            orderBy = sortOrder;
        }

        if (orderBy == null) {
            orderBy = "_id DESC";
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor c = qb.query(db,            // The database to query
                projection,    // The columns to return from the query
                selection,     // The columns for the where clause
                selectionArgs, // The values for the where clause
                groupBy,       // The group by clause
                null,          // don't filter by row groups
                orderBy        // The sort order
        );

        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        Log.log(TAG, " update: uri = ", uri,
                ", selection = ", selection,
                ", selectionArgs = ", selectionArgs == null ? null : TextUtils.join(", ", selectionArgs),
                " values = ", values);

        int count;
        // Same URI-to-table mapping as delete. A null selection updates every row of the chosen
        // table.
        switch (sUriMatcher.match(uri)) {
            case HISTORY_GROUP_SESSIONS:
                count = db.update("GROUP_SESSIONS_TABLE", values,
                        selection, selectionArgs);
                break;

            case HISTORY_GROUP_PARTICIPANTS:
                count = db.update("GROUP_PARTICIPANTS_TABLE", values,
                        selection, selectionArgs);
                break;

            case HISTORY_THUMBNAILS:
                count = db.update("THUMBNAILS_TABLE", values,
                        selection, selectionArgs);
                break;

            case HISTORY_ENTRIES:
                count = db.update("HISTORY_TABLE", values,
                        selection, selectionArgs);
                break;
            case HISTORY_ENTRY_ID:
                // Builds "_id=<segment> AND (selection)" the same way delete does; for example,
                // "history/7" with no selection updates only _id 7.
                String noteId = uri.getPathSegments().get(1);
                count = db.update("HISTORY_TABLE", values,
                        "_id" + "="
                                + noteId
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;

            // The enriched-call branches notify their table URI and return early, so the generic
            // notification at the end does not run for them.
            case ENRICHED_CALL_INFO:
                count = db.update("enriched_call_info", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(EnrichedCallTable$EnrichedCallInfo.CONTENT_URI, null);
                return count;

            case ENRICHED_CALL_MEDIA:
                count = db.update("enriched_call_media", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(EnrichedCallMediaTable.CONTENT_URI, null);
                return count;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Sent even when count is 0, using the request URI as given.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

}
