/*
 * Reads and writes chat, call and group history through a ContentResolver, over four tables:
 * HistoryContract, GroupChatContract (group chats), GroupChatParticipantContract (their
 * participants) and ThumbnailsTable. History rows become HistoryEntry objects through
 * createEntryFromCursor or createEntryFromCursorSimple, and addChatEntry and updateEntry write
 * them back. Kinds of row are told apart by the type column; group rows hold the group id in
 * content2, while the one-to-one queries take rows whose content2 is null or empty. Bit 0x400 of
 * extra links writers and readers: it is stored for pending incoming entries and turned back into
 * the pending field when read, so entries must pass through these helpers for that state to
 * survive. Read receipts leave through sendDisplayImdn, which hands them to the messaging or group
 * chat controller.
 */
package oblafen.history;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meldevo.beam.CallLogHistoryEntry;
import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.database.MuteNotificationDatabase;
import com.meldevo.beam.models.ConversationItem;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import oblafen.chat.RcsGroupChatParticipant;
import oblafen.config.UserPreferencesHandler;

/**
 * Has no fields, and every method is static. Methods share state through the provider tables, and
 * some also through app-wide singletons: BeamApp, MuteNotificationDatabase, OblafenController.
 */
public class HistoryHandler {

	/**
	 * Inserts one history row built from entry, unless it is an incoming duplicate. Returns the
	 * new row id, which is also stored into entry.rowId, or -1 when a duplicate was found. The
	 * account goes to the owner column and number to remote_uri.
	 */
	public static long addChatEntry(ContentResolver resolver, String account, String number, HistoryEntry entry) {
		ContentValues cv = new ContentValues();
		cv.put("owner", account);
		cv.put("remote_uri", number);
		cv.put("remote_name", entry.remoteDisplayName);
		cv.put("type", entry.type);
		cv.put("direction", entry.outgoing);
		cv.put("sns", entry.errorCode);
		cv.put("content", entry.content);
		cv.put("content2", entry.content2);
		cv.put("content3", entry.content3);
		cv.put("content4", entry.content4);
		cv.put("content5", entry.content5);
		cv.put("content6", entry.content6);
		cv.put("content7", entry.content7);
		cv.put("msgid", entry.messageId);
		cv.put("date", entry.timestamp);
		cv.put("imdn", entry.imdnFlags);
		cv.put("disposition_flags", entry.dispositionFlags);
		cv.put("call_id", entry.callId);
		cv.put("init_gm_id", entry.initGmId);

		// A pending incoming entry is stored with bit 0x400 added to extra and is marked read;
		// createEntryFromCursor later removes the bit and sets pending again. Example: extraFlags
		// 4 is stored as 4 | 0x400 = 1028, and reading the row back gives pending true and
		// extraFlags 4. entry.extraFlags itself is not changed here; only entry.visible is.
		int extra = entry.extraFlags;
		if (entry.pending && !entry.outgoing) {
			entry.visible = true;
			extra |= 0x400;
		}

		// read follows entry.visible, which the branch above may have forced to true.
		cv.put("read", entry.visible);
		Log.logToSinks("HistoryHandler", ": addChatEntry: extra ", String.valueOf(entry.extraFlags), " => ",
				String.valueOf(extra));
		cv.put("extra", extra);

		// Do not write duplicate incoming messages
		if (!entry.outgoing) {
			String msgId;
			Log.logToSinks("HistoryHandler", ": addChatEntry: isIncoming");

			// Location entries are checked by content5 instead of messageId. messageExists matches
			// the id against both msgid and content5, so a stored location row is found by the
			// same value.
			if (UiCommons.isLocationEntry(entry)) {
				msgId = entry.content5;
			} else {
				msgId = entry.messageId;
			}

			Log.logToSinks("HistoryHandler", ": addChatEntry: isIncoming: msgId=",msgId);
			// A null id makes messageExists return false, so an incoming entry without an id is
			// never treated as a duplicate.
			if (messageExists(resolver, msgId)) {
				Log.logToSinks("HistoryHandler", ": addChatEntry: duplicate entry, ignore");
				return -1;
			}
		}

		// ContentUris.parseId reads the last path segment of the returned Uri, so the provider's
		// insert Uri must end in the new row id.
		Uri resultUri = resolver.insert(HistoryContract.CONTENT_URI, cv);

		// set the rowId to the entry
		entry.rowId = ContentUris.parseId(resultUri);
		Log.logToSinks("HistoryHandler", ": addChatEntry: rowId=", entry.rowId);

		return entry.rowId;
	}

	/**
	 * Deletes only the chat entries of the given remote uri; other entry types such as calls are kept.
	 */
	public static int deleteHistory(ContentResolver resolver, String number) {	
		Log.logToSinks("HistoryHandler: deleteHistory: remoteUri=", number);
		// The remote uri binds the first placeholder and the four types fill the OR group in
		// order. The delete returns the number of rows removed, 0 when nothing matched.
		String[] selectionArgs = { number, 
				String.valueOf(HistoryEntry.TYPE_0), 
				String.valueOf(HistoryEntry.TYPE_8),
				String.valueOf(HistoryEntry.TYPE_11),
				String.valueOf(HistoryEntry.TYPE_1)};
		int deleteRows = resolver.delete(HistoryContract.CONTENT_URI,
				"remote_uri=? AND (type=? OR type=? OR type=? OR type=?)",
						selectionArgs);
		
		Log.logToSinks("HistoryHandler: deleteHistory: deletedRows=", deleteRows);
		return deleteRows;
	}

	/**
	 * Deletes one row by _id whatever its type, and returns the deleted count, 0 when no row has
	 * that id.
	 */
	public static int deleteSingleHistoryByRowId(ContentResolver resolver, long rowId) {
		Log.logToSinks("HistoryHandler: deleteSingleHistoryByRowId: rowId=", rowId);
		String[] selectionArgs = { String.valueOf(rowId) };

		int deleteRows = resolver.delete(HistoryContract.CONTENT_URI, "_id=?",
				selectionArgs);

		Log.logToSinks("HistoryHandler: deleteSingleHistoryByRowId: deletedRows=", deleteRows);
		return deleteRows;
	}

	/**
	 * Removes the history rows whose content2 equals contribId and whose type is TYPE_10, TYPE_9,
	 * TYPE_5, TYPE_8 or TYPE_11. Before that it clears the mute state of that conversation in
	 * MuteNotificationDatabase. The return value counts only history rows.
	 */
	public static int deleteGroupHistory(ContentResolver resolver, String contribId) {
		String[] selectionArgs = { contribId, 
				String.valueOf(HistoryEntry.TYPE_10),
				String.valueOf(HistoryEntry.TYPE_9),
				String.valueOf(HistoryEntry.TYPE_5),
				String.valueOf(HistoryEntry.TYPE_8),
				String.valueOf(HistoryEntry.TYPE_11)};
		MuteNotificationDatabase.getInstance().deleteConversationMute(contribId);
		return resolver.delete(HistoryContract.CONTENT_URI,
				"content2=? AND (type=? OR type=? OR type=? OR type=? OR type=?)",
				selectionArgs);
	}

	/**
	 * Deletes TYPE_3 and TYPE_2 rows for every remote party; TYPE_4 rows are kept.
	 */
	public static int deleteCallHistory(ContentResolver resolver, String account) {
		
		String[] selectionArgs = { 
				String.valueOf(HistoryEntry.TYPE_3),
				String.valueOf(HistoryEntry.TYPE_2)};
		int deleteRowsTotal = resolver.delete(HistoryContract.CONTENT_URI,
				"type=? OR type=?", 
						selectionArgs);
		
		// When the app uses the system call log, rows with logtype 300 under that separate
		// provider Uri are also deleted, and their count is added. A failure there is printed and
		// ignored, so the result then counts only the app's own rows.
		if (BeamApp.getInstance().useSystemCallLog) {
			Uri uriCalllogs = Uri.parse("content://logs/historys/");
			try {
				deleteRowsTotal += resolver.delete(uriCalllogs, "logtype = ?", new String[]{"300"});
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return deleteRowsTotal;
	}

	/**
	 * Deletes the TYPE_9, TYPE_10 and TYPE_5 rows of every conversation, after clearing every
	 * conversation mute.
	 */
	public static int deleteSessionHistory(ContentResolver resolver) {
		String[] selectionArgs = { 
				String.valueOf(HistoryEntry.TYPE_9), 
				String.valueOf(HistoryEntry.TYPE_10), 
				String.valueOf(HistoryEntry.TYPE_5)};
		MuteNotificationDatabase.getInstance().clearAllConversationMute();
		return resolver.delete(HistoryContract.CONTENT_URI,
					"type=? OR type=? OR type=?", 
							selectionArgs);
	}

	/**
	 * Deletes TYPE_8 rows that carry a non-empty content2. TYPE_8 rows with a null or empty
	 * content2, which the one-to-one queries select, are kept.
	 */
	public static int deleteGroupFileTransferEntries(ContentResolver resolver) {
		String[] selectionArgs = { String.valueOf(HistoryEntry.TYPE_8) };
 		return resolver.delete(HistoryContract.CONTENT_URI, 
			"type=? AND not content2 is null AND not content2 = ''", selectionArgs);
	}

	/**
	 * Runs four deletes in turn: TYPE_9, TYPE_10 and TYPE_5 rows together with all mutes; TYPE_8
	 * rows with a content2; every group chat row; and every participant row. Rows of TYPE_0,
	 * TYPE_1, TYPE_11 and the call types are kept, as are TYPE_8 rows without content2. No
	 * transaction spans the four calls, so a failure part way through leaves the earlier deletes
	 * done.
	 */
	public static void deleteAllHistory(ContentResolver resolver) {
		deleteSessionHistory(resolver);
		deleteGroupFileTransferEntries(resolver);
		deleteAllGroupChatEntries(resolver);
        deleteAllGroupParticipants(resolver);
	}

	/**
	 * Clears one group conversation in all three places: its history rows and mute state through
	 * deleteGroupHistory, then its group chat row, then its participants. contribId is matched
	 * against content2 in the first step and against group_session_id in the last two; those two
	 * helpers return 0 for a null id.
	 */
	public static void deleteAllConversationHistory(ContentResolver resolver, String contribId) {
		deleteGroupHistory(resolver, contribId);
		deleteGroupChatEntriesBySession(resolver, contribId);
		deleteGroupParticipants(resolver, contribId);
	}

    /**
     * A null selection matches every row, so the whole group chat table is emptied.
     */
    private static int deleteAllGroupChatEntries(ContentResolver resolver) {
        return resolver.delete(GroupChatContract.CONTENT_URI, null, null);
    }

    /**
     * A null session id deletes nothing and returns 0 without a query.
     */
    private static int deleteGroupChatEntriesBySession(ContentResolver resolver, String groupSessionId) {
        if (groupSessionId == null) {
            return 0;
        }

        String[] args = {groupSessionId};

        return resolver.delete(GroupChatContract.CONTENT_URI, "group_session_id=?", args);
    }

	/**
	 * Deletes every row of TYPE_0, TYPE_8, TYPE_11 and TYPE_1 for all remote parties, including
	 * TYPE_8 rows of groups. It is deleteHistory without the remote_uri condition.
	 */
	public static int deleteAllJoynConversations(ContentResolver resolver) {
		Log.log( "HistoryHandler",
				" deleteAllJoynConversations");
		String[] selectionArgs = { String.valueOf(HistoryEntry.TYPE_0),
				String.valueOf(HistoryEntry.TYPE_8), 
				String.valueOf(HistoryEntry.TYPE_11), 
				String.valueOf(HistoryEntry.TYPE_1)};
		int delRowsTotal = resolver.delete(HistoryContract.CONTENT_URI,
				"(type=? OR type=? OR type=? OR type=?)", 
						selectionArgs);
		
		Log.log( "HistoryHandler",
				" deleteAllJoynConversations: deletedRows=", delRowsTotal);
		return delRowsTotal;
	}

	/**
	 * Same selection and result as deleteHistory; only the logging goes through Log.log instead of
	 * logToSinks.
	 */
	public static int deleteAllChatHistoryForBuddy(ContentResolver resolver,
													String remoteUri) {
		
		Log.log( "HistoryHandler",
				" deleteAllChatHistoryForBuddy : remoteUri=", remoteUri);
		String[] selectionArgs = { remoteUri, String.valueOf(HistoryEntry.TYPE_0),
				String.valueOf(HistoryEntry.TYPE_8), 
				String.valueOf(HistoryEntry.TYPE_11),
				String.valueOf(HistoryEntry.TYPE_1)};
		int delRowsTotal = resolver.delete(HistoryContract.CONTENT_URI,
				" remote_uri=? AND (type=? OR type=? OR type=? OR type=?)", 
				selectionArgs);
		
		Log.log( "HistoryHandler",
				" deleteAllChatHistoryForBuddy : deletedRows=", delRowsTotal);
		return delRowsTotal;
	}

	/**
	 * Sets extra to 5 on every TYPE_8 row whose extra is exactly 3, 1, 2 or 7, and returns how
	 * many rows changed. The test is equality, so a row with extra 2 becomes 5, while a row with
	 * extra 1026 (2 plus bit 0x400) does not match and is left as it is.
	 */
	public static int resetMessageExtras(ContentResolver resolver) {
		int res = 0;
		String[] selectionArgs = {	String.valueOf(HistoryEntry.TYPE_8),
									String.valueOf(3),
									String.valueOf(1),
									String.valueOf(2),
									String.valueOf(7)
								};
		ContentValues cv = new ContentValues();
		cv.put("extra", 5);
		res = resolver.update(HistoryContract.CONTENT_URI,
				cv,
				"type=? AND (extra =? OR extra= ? OR extra= ? OR extra=?)",
				selectionArgs);

		return res;
	}

	/**
	 * Loads at most recentLoadStampDelta call entries older than currentLoadStamp, newest first
	 * @param resolver
	 * @param currentLoadStamp current point in time to load history from
	 */
	public static ArrayList<HistoryEntry> getCallHistory(
			ContentResolver resolver, long currentLoadStamp, int recentLoadStampDelta) {
		Log.log("HistoryHandler: getCallHistory: lastLoadTime = " 
				+ currentLoadStamp);
		ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();
		// currentLoadStamp is written into the SQL text, while the three types are bound as
		// arguments. The bound is strictly less than, so a caller paging backwards can pass the
		// date of the oldest entry of one page as the next currentLoadStamp. The LIMIT rides in
		// the sort string, so at most recentLoadStampDelta rows come back.
		String selectionStr = "(type=? OR type=? OR type=? ) AND date<" + currentLoadStamp;

		String[] selectionArgs = { 
				String.valueOf(HistoryEntry.TYPE_2), 
				String.valueOf(HistoryEntry.TYPE_3),
				String.valueOf(HistoryEntry.TYPE_4)};
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null,
				selectionStr, selectionArgs, "date DESC LIMIT " + recentLoadStampDelta);

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);
					entries.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return entries;
	}
	
	/**
	 * Loads at most recentLoadStampDelta call entries older than currentLoadStamp, newest first,
	 * restricted by the filter flag
	 * @param resolver
	 * @param currentLoadStamp current point in time to load history from
	 */
	public static ArrayList<HistoryEntry> getCallHistoryFiltered(
			ContentResolver resolver, long currentLoadStamp, int recentLoadStampDelta, int filterFlag) {

		ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();
		
		// Flag 13 returns an empty list without querying. Flags 10, 11 and 12 each add one
		// condition below; any other value loads the same rows as getCallHistory.
		if (filterFlag == 13) {
			return entries;
		}
		
		String selectionStr = "(type=? OR type=? OR type=? ) AND date<" + currentLoadStamp;

		String[] selectionArgs = { 
				String.valueOf(HistoryEntry.TYPE_2), 
				String.valueOf(HistoryEntry.TYPE_3),
				String.valueOf(HistoryEntry.TYPE_4)};
		
		// Flag 10 keeps rows with a non-zero extra. Flag 11 keeps rows stored with direction 1,
		// which createEntryFromCursor reads as outgoing, and flag 12 keeps all other rows.
		if (filterFlag == 10) {
			selectionStr += " AND extra != 0";
		} else if (filterFlag == 11) {
			selectionStr += " AND direction = 1";
		} else if (filterFlag == 12) {
			selectionStr += " AND direction != 1";
		}
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null,
				selectionStr, selectionArgs, "date DESC LIMIT " + recentLoadStampDelta);

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);
					entries.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return entries;
	}

	/**
	 * Includes only call log entries for the uris in the provided list
	 * @param resolver
	 * @param currentLoadStamp current point in time to load history from
	 */
	public static ArrayList<HistoryEntry> getCallHistoryForUris(
			ContentResolver resolver, long currentLoadStamp, int recentLoadStampDelta, List<String> uris) {
		ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();
		String selectionStr = "(type=? OR type=? OR type=? ) AND date<" + currentLoadStamp;

		String[] selectionArgs = { 
				String.valueOf(HistoryEntry.TYPE_2), 
				String.valueOf(HistoryEntry.TYPE_3),
				String.valueOf(HistoryEntry.TYPE_4)};
		
		// Joins the wanted uris into one string, each preceded by a comma: ["555", "777"] gives
		// ",555,777". The query does not use this string; rows are filtered against it one by one
		// in the loop below.
		String numbers = "";
        for (String uri : uris) {
            numbers += "," + uri;
        }
		
		// The provider applies LIMIT before the uri filter runs, so fewer than
		// recentLoadStampDelta entries can come back even when older matching calls exist.
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null,
				selectionStr, selectionArgs, 
				"date DESC LIMIT " + recentLoadStampDelta);

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);
						
						// The entry's remote uri is parsed and its user part formatted as a local
						// number. The entry is kept when that text occurs anywhere in the joined
						// string, which is a substring test rather than an exact match per uri.
						String remoteNumber = UiCommons.formatToLocalPhoneNumber(new oblafen.Uri(entry.remoteUri).getUser());
						if (numbers.contains(remoteNumber)) {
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
	 * Returns every TYPE_2, TYPE_3 and TYPE_4 row with this exact remote_uri, oldest first,
	 * without paging or a limit.
	 */
	public static ArrayList<HistoryEntry> getCallHistoryForUser(
			ContentResolver resolver, String ownerUri, String remoteUri) {
		Log.log("HistoryHandler: getCallHistoryForUser:");
		ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();
		String selectionStr = "(type=? OR type=? OR type=? ) AND remote_uri=?";

		String[] selectionArgs = { 
				String.valueOf(HistoryEntry.TYPE_2), 
				String.valueOf(HistoryEntry.TYPE_3),
				String.valueOf(HistoryEntry.TYPE_4),
				remoteUri};
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI,
				null,
				selectionStr, selectionArgs, "date");

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);
						entries.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return entries;
	}
	
	/**
	 * Deletes all junk messages for all users
	 */
	public static int deleteJunkMessages(
			ContentResolver resolver, String ownerUri) {
		// The test is bitwise: bit 1024 (0x400) of extra must be set, on incoming rows (direction
		// 0) of TYPE_0 or TYPE_8, for all remote parties. addChatEntry and updateEntry set the
		// same bit for pending incoming entries.
		String selectStr = "(direction=0) AND ((extra & " + String.valueOf(1024) + ")=" + String.valueOf(1024)
				+ ") AND (type=? OR type=?)";
		
		String selectionArgs[] = {
				String.valueOf(HistoryEntry.TYPE_0),
				String.valueOf(HistoryEntry.TYPE_8)};
		
		int deletedRows = resolver.delete(HistoryContract.CONTENT_URI, 
				selectStr, selectionArgs);
		return deletedRows;
	}
	
	/**
	 * Deletes all junk messages for the remote user specified in the
	 * parameter
	 */
	public static int deleteAllJunkMessagesWithUser(
			ContentResolver resolver, String remoteUri) {
		Log.log("HistoryHandler", ": deleteAllJunkMessagesWithUser: " + 
				"remoteUri=", remoteUri);
		// Same test as deleteJunkMessages, narrowed by remote_uri; the uri is bound last, after
		// the two types.
		String selectStr = "(direction=0) AND ((extra & " + String.valueOf(1024) + ")=" + String.valueOf(1024)
				+ ") AND (type=? OR type=?) AND remote_uri=?";
		
		String selectionArgs[] = {
				String.valueOf(HistoryEntry.TYPE_0),
				String.valueOf(HistoryEntry.TYPE_8),
				remoteUri};
		
		int deletedRows = resolver.delete(HistoryContract.CONTENT_URI, 
				selectStr, selectionArgs);
		Log.log("HistoryHandler", ": deleteAllJunkMessagesWithUser: " + 
				"deletedRows=", deletedRows);
		return deletedRows;
	}

	/**
	 * Counts rows for the remote uri with read 0 and type TYPE_0 only. The projection is just _id
	 * because only the cursor's row count is used, and the count is kept from going below zero.
	 */
	@Deprecated
	public static int getUnreadCountForUser(ContentResolver resolver,
			String uri, String ownerUri) {
		String[] selectionArgs = { uri, "0", String.valueOf(HistoryEntry.TYPE_0) };
		String[] projection = {"_id"};
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, projection,
				"remote_uri=? AND read=? AND type=?", 
						selectionArgs, null);
		int countOfUnreadMessages = 0;
		try {
			countOfUnreadMessages = cursor.getCount();
		} finally {
			cursor.close();
		}
		
		if (countOfUnreadMessages < 0) {
			countOfUnreadMessages = 0;
		}
		
		return countOfUnreadMessages;
	}

	/**
	 * Counts unread rows whose content2 is the group id and whose type is one of the listed types;
	 * the five type placeholders are bound in the order given.
	 */
	public static int getUnreadCountForGroup(ContentResolver resolver,
			String groupId, String ownerUri) {
		String[] selectionArgs = { groupId, "0", 
				String.valueOf(HistoryEntry.TYPE_9),
				String.valueOf(HistoryEntry.TYPE_11),
				String.valueOf(HistoryEntry.TYPE_1),
				String.valueOf(HistoryEntry.TYPE_8),
				String.valueOf(HistoryEntry.TYPE_11) };
		
		String[] projection = {"_id"};
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, projection,
				"content2=? AND read=? AND (type=? OR type=? OR type=? OR type=? OR type=?)", 
						selectionArgs, null);
		int countOfUnreadMessages = 0;
		try {
			countOfUnreadMessages = cursor.getCount();
		} finally {
			cursor.close();
		}
		
		if (countOfUnreadMessages < 0) {
			countOfUnreadMessages = 0;
		}
		
		return countOfUnreadMessages;
	}

	/**
	 * Counts the unread TYPE_0 rows of every remote party.
	 */
	@Deprecated
	public static int getUnreadCount(ContentResolver resolver, String ownerUri) {
		String[] selectionArgs = { "0", String.valueOf(HistoryEntry.TYPE_0) };
		
		String[] projection = {"_id"};
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, projection,
				"read=? AND type=?", 
						selectionArgs, null);
		int countOfUnreadMessages = 0;
		try {
			countOfUnreadMessages = cursor.getCount();
		} finally {
			cursor.close();
		}
		
		if (countOfUnreadMessages < 0) {
			countOfUnreadMessages = 0;
		}
		
		return countOfUnreadMessages;
	}

	/**
	 * Counts every row whose content2 equals contribId, of any type and read state.
	 */
	public static int getGroupMessageCount(ContentResolver resolver, String contribId) {
		String[] selectionArgs = {contribId};
		String[] projection = {"_id"};
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, projection, "content2=?", selectionArgs,
				null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Gets the count of messages that have a datestamp before the parameter provided
	 */
	public static int getCountBeforeDate(ContentResolver resolver,
			String uri, long timestamp) {
		// uri is compared with content2, not with remote_uri, so this counts the group's rows
		// dated strictly before timestamp. Example: rows dated 100, 200 and 300 with timestamp 200
		// give 1.
		String[] selectionArgs = { uri, String.valueOf(timestamp) };
		String[] projection = {"_id"};
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, projection,
				"content2=? AND date<?", 
						selectionArgs, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
	
	@Deprecated
	public static int getUnreadCountByFlag(ContentResolver resolver,
			String ownerUri,
			String uri, boolean chatOnly) {
			// Both branches count unread TYPE_8 rows for the bound remote_uri. When chatOnly is
			// false, the IS NULL test also drops rows with any content2, an empty one included.
			final String[] selectionArgs;
			final String where;
			String[] projection = {"_id"};
			
			if (chatOnly) {
				selectionArgs = new String[] { ownerUri, "0",
						String.valueOf(HistoryEntry.TYPE_8) };
				where = "remote_uri=? AND read=? AND type=?";
			} else {
				selectionArgs = new String[] { ownerUri, "0", 
						String.valueOf(HistoryEntry.TYPE_8) };
				where = "remote_uri=? AND read=? AND type=? AND content2 IS NULL";
			}
			
			Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, projection,
					where, selectionArgs, null);
			int countOfUnreadMessages = 0;
			try {
				countOfUnreadMessages = cursor.getCount();
			} finally {
				cursor.close();
			}
			
			if (countOfUnreadMessages < 0) {
				countOfUnreadMessages = 0;
			}
			
			return countOfUnreadMessages;
	}

	public static ArrayList<HistoryEntry> getLocationSharedHistory(Context context, String ownerUri, String sessionId) {

		// The window is 3600000 ms (one hour) times the value from getShowUsMap, and rows dated at
		// or after now minus the window are taken. Example: a value of 2 gives 7200000 ms, so only
		// TYPE_11 rows of the last two hours whose remote_uri equals sessionId are read, newest
		// first.
		long windowTime = 3600000 * SettingsChatFileShareActivity.getShowUsMap(context);
		String[] selectionArgs = { String.valueOf(HistoryEntry.TYPE_11), sessionId, String.valueOf(System.currentTimeMillis() - windowTime)};

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(HistoryContract.CONTENT_URI, null, "type=? AND remote_uri=? AND date>=?",
				selectionArgs, "date DESC");
		Map<String, HistoryEntry> uplocatemap = new HashMap<String, HistoryEntry>();
		// Stays null when the provider returns no cursor, so callers must handle null as well as
		// an empty list.
		ArrayList<HistoryEntry> enties = null;
		Log.log("HistoryHandler: getLocationSharedCount: cursor =", cursor == null ? 0 : cursor.getCount(), 
				" date =", new Date(System.currentTimeMillis() - windowTime).toString());
		if (cursor != null) {
			try {
				enties = new ArrayList<HistoryEntry>();
				if (cursor.moveToFirst()) {
					do {
						HistoryEntry entry = createEntryFromCursor(cursor);
						// Keeps one incoming location per sender. A row is skipped when a row no
						// older was already kept for that sender. The rows come newest first, so
						// only the latest row of each sender is kept.
						if (uplocatemap.containsKey(entry.remoteUri) && 
								uplocatemap.get(entry.remoteUri).timestamp >= entry.timestamp) {
							continue;
						}
						// Outgoing rows are never added and never put into the map, so they
						// neither appear in the result nor hide an incoming row of the same
						// sender.
						if (!entry.outgoing) {
							Log.log("HistoryHandler: getLocationSharedCount: remoteUri =", entry.remoteUri, " date =", new Date(entry.timestamp).toString());
							enties.add(entry);
							uplocatemap.put(entry.remoteUri, entry);
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				// An exception while reading rows is printed, and the list built so far is
				// returned.
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return enties;
	}
	
	/**
	 * Returns the newest own location row (direction 1) of TYPE_11 for the session within the same
	 * time window. Returns null when none exists, when the cursor is null or when reading fails.
	 */
	public static HistoryEntry getMyLocationSharedEntry(Context context, String ownerUri, String sessionId) {

		long windowTime = 3600000 * SettingsChatFileShareActivity.getShowUsMap(context);
		
		Log.logToSinks("HistoryHandler: getMyLocationSharedCount: date=", new 
				Date(System.currentTimeMillis() - windowTime).toString());
		String[] selectionArgs = { String.valueOf(1), String.valueOf(HistoryEntry.TYPE_11), sessionId, 
				String.valueOf(System.currentTimeMillis() -windowTime)};
		
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(HistoryContract.CONTENT_URI, null, 
				"direction=? AND type=? AND remote_uri=? AND date>=?", selectionArgs, 
				"date DESC LIMIT 1"
				);
		
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					HistoryEntry entry = createEntryFromCursor(cursor);
					Log.log("HistoryHandler: getMyLocationSharedCount: remoteUri =", entry.remoteUri,
							" date =", new Date(entry.timestamp).toString());
					return entry;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Group form of getLocationSharedHistory: rows are chosen by content2 equal to groupId instead
	 * of by remote_uri. As there, one newest incoming row is kept for each sender remote_uri, and
	 * the result is null when there is no cursor.
	 */
	public static ArrayList<HistoryEntry> getGroupLocationSharedHistory(Context context, String groupId, String ownerUri) {

		long windowTime = 3600000 * SettingsChatFileShareActivity.getShowUsMap(context);
		
		String[] selectionArgs = { groupId, String.valueOf(HistoryEntry.TYPE_11), 
				String.valueOf(System.currentTimeMillis() -windowTime)};
		
		ContentResolver cr = context.getContentResolver();
		
		Cursor cursor = cr.query(HistoryContract.CONTENT_URI, null, " content2=? AND type=? AND date>=? ", 
				selectionArgs, "date DESC");
		
		Map<String, HistoryEntry> uplocatemap = new HashMap<String, HistoryEntry>();
		ArrayList<HistoryEntry> enties = null;
		Log.log("HistoryHandler: getGroupLocationSharedCount: cursor =", cursor != null ? cursor.getCount() : 0, " date=", 
				new Date(System.currentTimeMillis() - windowTime).toString());
		if (cursor != null) {
			try {
				enties = new ArrayList<HistoryEntry>();
				if (cursor.moveToFirst()) {
					do {
						HistoryEntry entry = createEntryFromCursor(cursor);
						if (uplocatemap.containsKey(entry.remoteUri) && 
								uplocatemap.get(entry.remoteUri).timestamp >= entry.timestamp) {
							continue;
						}
						if (!entry.outgoing) {
							enties.add(entry);
							uplocatemap.put(entry.remoteUri, entry);
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return enties;
	}

	/**
	 * Group form of getMyLocationSharedEntry, matching the group by content2; the result is null
	 * when there is no row within the window.
	 */
	public static HistoryEntry getMyGroupLocationSharedEntry(Context context, String groupId, String ownerUri) {

		long windowTime = 3600000 * SettingsChatFileShareActivity.getShowUsMap(context);
		String[] selectionArgs = { String.valueOf(1), groupId, String.valueOf(HistoryEntry.TYPE_11), 
				String.valueOf(System.currentTimeMillis() -windowTime)};

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(HistoryContract.CONTENT_URI, null, 
				"direction=? AND content2=? AND type=? AND date>=?", 
				selectionArgs, "date DESC LIMIT 1");
		if (cursor != null) {
			try {
				Log.log("HistoryHandler: getMyGroupLocationSharedCount: count=", cursor.getCount()," date=", 
						new Date(System.currentTimeMillis() - windowTime).toString());
				if (cursor.moveToFirst()) {
					return createEntryFromCursor(cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Counts TYPE_2 rows with extra exactly 4 and read 0. setExtraAndReadByRowId writes this same
	 * extra value 4 together with a read flag.
	 */
	public static int getUnreadMissedCallCount(ContentResolver resolver, String ownerUri) {
		String[] projection = {"_id"};
		String[] selectionArgs = { String.valueOf(HistoryEntry.TYPE_2), String.valueOf(HistoryEntry.TYPE_2), 
				String.valueOf(4) };
		Cursor cursor = resolver
				.query(HistoryContract.CONTENT_URI,
						projection,
						"(type=? OR type=?) AND extra=? AND read=0", selectionArgs,
						null);
		int unreadCount = 0;
		
		try	{
			unreadCount = cursor.getCount();
		} finally {
			cursor.close();
		}
		
		if (unreadCount < 0) {
			unreadCount = 0;
		}
		
		return unreadCount;
	}

	/**
	 * Loads every unread row of the uri, of any type, and sets read to true on each with its own
	 * update. Returns the number of rows found, not the number of updates that changed a row.
	 */
	public static int markRemoteUriAsRead(ContentResolver resolver, String uri) {
		ArrayList<HistoryEntry> entries = getUnreadHistoryForUri(resolver, uri);
		
		for (HistoryEntry entry : entries) {
			markEntryAsRead(resolver, entry, true);
		}
		
		return entries.size();
	}

	/**
	 * Same as markRemoteUriAsRead, applied to the unread rows of the group that
	 * getUnreadGroupHistory selects.
	 */
	public static int markContribIdAsRead(ContentResolver resolver, String contribId) {
		ArrayList<HistoryEntry> entries = getUnreadGroupHistory(resolver, contribId);

		for (HistoryEntry entry : entries) {
			markEntryAsRead(resolver, entry, true);
		}

		return entries.size();
	}

	/**
	 * Sets read to 1 on every unread TYPE_3 and TYPE_2 row in one update and returns the changed
	 * count; TYPE_4 rows are not touched.
	 */
	public static int markCallsAsRead(ContentResolver resolver, String ownerNumber) {
		String[] selectionArgs = { "0", String.valueOf(HistoryEntry.TYPE_3), 
				String.valueOf(HistoryEntry.TYPE_2)};
		
		String where = "read=? AND ( type=? OR type= ?)";
		
		ContentValues values = new ContentValues();
		values.put("read", 1);
		
		return resolver.update(HistoryContract.CONTENT_URI, values, where, selectionArgs);
	}

	/**
	 * Returns all rows of the three call types, oldest first, with no date bound or limit.
	 */
	public static ArrayList<HistoryEntry> getAllCallHistory(
			ContentResolver resolver, String ownerId) {
		ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();
		String selectionStr = "(type=? OR type=? OR type=? )";

		String[] selectionArgs = { 
				String.valueOf(HistoryEntry.TYPE_2), 
				String.valueOf(HistoryEntry.TYPE_3),
				String.valueOf(HistoryEntry.TYPE_4)};
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, 
				null,
				selectionStr, selectionArgs, "date");

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);
						entries.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return entries;
	}

	/**
	 * Loads every history row of every type and owner into memory, oldest first.
	 */
	public static ArrayList<HistoryEntry> getAllHistory(ContentResolver resolver, String ownerUri) {
		ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null, null, null,
				"date");

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);
					entries.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return entries;
	}

	/**
	 * Get all messages for a one to one conversation
	 * Limited by: before fromTimestamp (if positive), limit (if positive)
	 * @param limit number of messages to return
	 */
	public static List<HistoryEntry> getOneToOneHistory(ContentResolver resolver,
			String remoteUri, String ownerId, long fromTimestamp, int limit) {
		ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();
		
		// Only rows without a group id (content2 null or empty) count as one-to-one. Five types
		// are bound; when fromTimestamp is positive, its date bound is appended as the seventh
		// argument, matching the order of the placeholders.
		String selection = "remote_uri=? AND (content2 is null OR content2='') AND (type=? OR type=? OR type=?  OR type=? OR type=?)";
		
		String[] selectionArgs;
		
		if (fromTimestamp > 0) {
			selection += " AND date<?";
			
			selectionArgs = new String[]{
					remoteUri, 
					String.valueOf(HistoryEntry.TYPE_0), 
					String.valueOf(HistoryEntry.TYPE_8),
					String.valueOf(HistoryEntry.TYPE_11),
					String.valueOf(HistoryEntry.TYPE_5),
					String.valueOf(HistoryEntry.TYPE_1),
					String.valueOf(fromTimestamp)};
			
		} else {
			selectionArgs = new String[] { remoteUri, 
					String.valueOf(HistoryEntry.TYPE_0), 
					String.valueOf(HistoryEntry.TYPE_8),
					String.valueOf(HistoryEntry.TYPE_11),
					String.valueOf(HistoryEntry.TYPE_5),
					String.valueOf(HistoryEntry.TYPE_1)};
		}
		
		String orderBy = "date";
		
		// With a positive limit, only the newest limit rows come back, newest first; without one,
		// all matching rows come back oldest first. Example: limit 20 returns the 20 newest rows
		// in descending order, so callers must expect either order.
		if (limit > 0) {
			orderBy += (" DESC LIMIT " + limit);
		}
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null,
				selection, selectionArgs, orderBy);

		try {
			if (cursor.moveToFirst()) {
				do {					
					HistoryEntry entry = createEntryFromCursor(cursor);
						entries.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return entries;
	}
	
	public static ArrayList<ConversationItem> searchHistory(ContentResolver resolver, 
			String key, int maxCount) {
		ArrayList<ConversationItem> entries = 
				new ArrayList<ConversationItem>();

		// The key is wrapped in % on both sides for LIKE, so any % or _ inside key also acts as a
		// wildcard. In the SQL, the IS NULL condition applies only to the third type, TYPE_11;
		// TYPE_8 rows pass with any content2.
		String[] selectionArgs = { "%" + key + "%",
									String.valueOf(HistoryEntry.TYPE_0),
									String.valueOf(HistoryEntry.TYPE_8), 
									String.valueOf(HistoryEntry.TYPE_11),
									String.valueOf(HistoryEntry.TYPE_5),
									String.valueOf(HistoryEntry.TYPE_1)};
		String orderBy = "date";
		// The order is ascending by date, so a positive maxCount takes the oldest matching rows.
		if (maxCount > 0) {
			orderBy += (" LIMIT " + maxCount);
		}
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null,
				"(content LIKE ?) AND (type=? OR type=? OR (type=? AND content2 IS NULL) OR type=? OR type=?)"
				, selectionArgs, 
				orderBy);

		try {
			if (cursor.moveToFirst()) {
				do {					
					HistoryEntry entry = createEntryFromCursor(cursor);
					boolean doAdd = true;
					
					// TYPE_8 rows reach this point with any content2. hasContent2 decides here,
					// and only rows without one become ConversationItems.
					if (entry.type == HistoryEntry.TYPE_8) {
						if (entry.hasContent2()) {
							// in this case the item would be added as a conversation item
							// from the group chat table, no need to add it
							doAdd = false;
						}
					}

					if (doAdd) {
						entries.add(new ConversationItem(entry));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return entries;
	}
	
	/**
	 * Unread rows of every type for the uri, oldest first; markRemoteUriAsRead uses this list.
	 */
	public static ArrayList<HistoryEntry> getUnreadHistoryForUri(
			ContentResolver resolver, String uri) {
		ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();

		String[] selectionArgs = { uri };

		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null, 
				"remote_uri=? AND read=0",
						selectionArgs, "date");

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);
					entries.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return entries;
	}

	/**
	 * Rows for one remote uri and one type, oldest first.
	 */
	public static ArrayList<HistoryEntry> getHistoryByUriAndType(ContentResolver resolver,
			String uri, int type, String ownerUri) {
		ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();
		
		String[] selectionArgs = { uri, String.valueOf(type)};
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null, 
				"remote_uri=? AND type=?",
						selectionArgs, "date");

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);
					entries.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return entries;
	}

	/**
	 * Unread rows of the group of types TYPE_9, TYPE_10, TYPE_8, TYPE_5 and TYPE_11, oldest first.
	 */
	public static ArrayList<HistoryEntry> getUnreadGroupHistory(
			ContentResolver resolver, String contribId) {
		ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();
		
		String[] selectionArgs = { contribId, 
							String.valueOf(HistoryEntry.TYPE_9), 
							String.valueOf(HistoryEntry.TYPE_10),
							String.valueOf(HistoryEntry.TYPE_8),
							String.valueOf(HistoryEntry.TYPE_5),
							String.valueOf(HistoryEntry.TYPE_11)};
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null, 
				"content2=? AND read=0 AND (type=? OR type=? OR type=? OR type=? OR type=?) "
						, selectionArgs, "date");

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);
					entries.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return entries;
	}

	/**
	 * All rows of the group of six types, oldest first. The types include TYPE_14, which
	 * createGroupInitialStatusEntry uses; that entry has timestamp 0, so once stored it sorts
	 * before any row with a positive date.
	 */
	public static ArrayList<HistoryEntry> getGroupHistory(
			ContentResolver resolver, String contribId) {
		ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();
		
		String[] selectionArgs = { contribId, 
							String.valueOf(HistoryEntry.TYPE_9), 
							String.valueOf(HistoryEntry.TYPE_10), 
							String.valueOf(HistoryEntry.TYPE_14),
							String.valueOf(HistoryEntry.TYPE_8),
							String.valueOf(HistoryEntry.TYPE_5),
							String.valueOf(HistoryEntry.TYPE_11)};
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null, 
				"content2=? AND (type=? OR type=? OR type=? OR type=? OR type=? OR type=?) ", selectionArgs, "date");

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);
					entries.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return entries;
	}

	/**
	 * Returns the newest row among the group's chat, status, file transfer,
	 * session event and location entries, or null when there are none.
	 */
	public static HistoryEntry getLatestGroupEntry(ContentResolver resolver,
			String contribId, String ownerId) {
		
		// Only the first row of the date-descending cursor is read. Unlike getGroupHistory,
		// TYPE_14 is not among the types.
		String[] selectionArgs = { contribId, 
							String.valueOf(HistoryEntry.TYPE_9), 
							String.valueOf(HistoryEntry.TYPE_10),
							String.valueOf(HistoryEntry.TYPE_8),
							String.valueOf(HistoryEntry.TYPE_5),
							String.valueOf(HistoryEntry.TYPE_11)};
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null, 
				"content2=? AND (type=? OR type=? OR type=? OR type=? OR type=?) ", selectionArgs, "date DESC");

		try {
			if (cursor.moveToFirst()) {
				return createEntryFromCursor(cursor);
			}
		} finally {
			cursor.close();
		}

		return null;
	}

	/**
	 * Every row for the uri, of any type and any content2, oldest first.
	 */
	public static ArrayList<HistoryEntry> getHistoryForUri(ContentResolver resolver,
			String uri, String ownerUri) {
		ArrayList<HistoryEntry> entries = new ArrayList<HistoryEntry>();

		String[] selectionArgs = { uri };

		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null, 
						"remote_uri=?",
						selectionArgs, "date");

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);
					entries.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return entries;
	}

	/**
	 * Returns the row with this _id, or null when there is none.
	 */
	public static HistoryEntry getEntryByRowId(ContentResolver resolver,
			long rowId, String owner) {
		HistoryEntry entry;
		String[] selectionArgs = { String.valueOf(rowId) };

		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null, "_id=?", selectionArgs, null);

		try {
			if (cursor.moveToFirst()) {
				entry = createEntryFromCursor(cursor);
			} else {
				entry = null;
			}

		} finally {
			cursor.close();
		}

		return entry;
	}

	/**
	 * True when any row holds msgId in msgid or in content5, the column addChatEntry checks for
	 * location entries. A null id returns false without a query.
	 */
	public static boolean messageExists(ContentResolver resolver, String msgId) {
		if (msgId == null) {
			return false;
		}
		
		String[] args = {msgId, msgId};
		
		Cursor cursor = resolver.query(
				HistoryContract.CONTENT_URI, null, 
				"msgid=? OR content5=?", 
				args, null);
		
		try {
			if (cursor.moveToFirst()) {
				return true;
			}
		} finally {
			cursor.close();
		}
		
		return false;
	}

	/**
	 * Builds a TYPE_10 entry for a participant change without storing it. Returns null when
	 * participantChangeType is neither 0 nor 1, when localUserUri is empty, when msgId already
	 * exists in the history, or when localUserUri contains remoteUri.
	 */
	public static HistoryEntry createGroupStatusMessageEntry(ContentResolver resolver,
			String contribId, String msgId, String remoteUri, int participantChangeType,
						   String localUserUri, long timestamp) {
		HistoryEntry entry;

		Log.logToSinks("HistoryHandler: getGroupStatusMessageHistoryEntry: contribId=", contribId,
				", msgId=", msgId, ", remoteUri=", remoteUri,
				", participantChangeType=", participantChangeType, ", localUserUri=", localUserUri,
				", timestamp=", timestamp);

		if (participantChangeType != 0
				&& participantChangeType != 1) {
			Log.logToSinks("HistoryHandler: addGroupStatusMessageToHistory: not a known participantChangeType=",
					participantChangeType);
			return null;
		}

		// Change type 0 gives "6" and change type 1 gives "5"; the string is passed as the first
		// constructor argument of HistoryEntry.
		String type = (participantChangeType == 0)
				? String.valueOf(6)
				: String.valueOf(5);

		if (TextUtils.isEmpty(localUserUri)) {
			Log.logToSinks("RcsGroupChatServiceImpl: getGroupStatusMessageHistoryEntry: localUserUri is empty, ignore");
			return null;
		}

		// Check if message exists
		if (messageExists(resolver, msgId)) {
			Log.logToSinks("RcsGroupChatServiceImpl: getGroupStatusMessageHistoryEntry: msgId=", msgId,
					" already exists, ignore");
			return null;
		}

		// This is a contains test, not equality: a remoteUri that occurs anywhere inside
		// localUserUri is taken as the local user and skipped.
		if (localUserUri.contains(remoteUri)) {
			Log.logToSinks("RcsGroupChatServiceImpl: getGroupStatusMessageHistoryEntry: ignoring add history for myself state");
			return null;
		}

		entry = new HistoryEntry(type, HistoryEntry.TYPE_10);

		// With outgoing true, addChatEntry skips its duplicate check, so if this entry is stored
		// that way, the messageExists check above is the only duplicate test it gets.
		entry.outgoing = true;
		entry.messageId = msgId;
		entry.remoteUri = remoteUri;
		entry.content2 = contribId;
		entry.content3 = null;
		entry.timestamp = timestamp;
		entry.extraFlags = 0;
		entry.imdnFlags = 0;

		return entry;
	}

	/**
	 * Builds, without storing, the TYPE_14 entry of a group: a random UUID as message id,
	 * contribId in both initGmId and content2, and timestamp 0. The participant list is only
	 * logged.
	 */
	public static HistoryEntry createGroupInitialStatusEntry(String contribId,
															 List<RcsGroupChatParticipant> groupChatParticipantEntries) {
		Log.logToSinks("HistoryHandler: getGroupInitialStatusMessageHistoryEntry: contribId=", contribId,
				", groupChatParticipantEntries=", groupChatParticipantEntries);

		HistoryEntry entry = new HistoryEntry(null, HistoryEntry.TYPE_14);

		entry.outgoing = true;
		entry.messageId = UUID.randomUUID().toString();
		entry.initGmId = contribId;

		entry.content2 = contribId;
		entry.content3 = null;
		entry.timestamp = 0;
		entry.extraFlags = 0;
		entry.imdnFlags = 0;

		return entry;
	}

	/**
	 * Returns the first row with this msgid, or null; which row comes first is not defined when
	 * several rows share the id.
	 */
	public static HistoryEntry getEntryByMsgId(ContentResolver resolver,
						   String msgId,
						   String owner) {
		HistoryEntry entry;
		String[] selectionArgs = { msgId };

		// This query only works for unique msgids
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null, "msgid=?", selectionArgs, null);

		try {
			if (cursor.moveToFirst()) {
				entry = createEntryFromCursor(cursor);
			} else {
				entry = null;
			}

		} finally {
			cursor.close();
		}

		return entry;
	}

	/**
	 * Like getEntryByMsgId, but content5 is also matched, the same test messageExists uses.
	 */
	public static HistoryEntry getEntryByMsgIdOrContent5(ContentResolver resolver,
			String msgId) {
		HistoryEntry entry;
		String[] selectionArgs = { msgId, msgId };

		// This query only works for unique msgids
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null, 
				"msgid=? OR  content5=?",  selectionArgs, null);

		try {
			if (cursor.moveToFirst()) {
				entry = createEntryFromCursor(cursor);
			} else {
				entry = null;
			}

		} finally {
			cursor.close();
		}

		return entry;
	}

	/**
	 * getEntryByMsgIdOrContent5 with an added type condition; msgId is bound twice, once for each
	 * column.
	 */
	public static HistoryEntry getEntryByTypeAndMsgId(ContentResolver resolver,
																 int type, String msgId,
																 String owner) {

		HistoryEntry entry = null;

		String[] selectionArgs = { String.valueOf(type), msgId, msgId };

		// This query only works for unique msgids
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null,
				"type=? AND (msgid=? OR content5=?)", selectionArgs, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					entry = createEntryFromCursor(cursor);
				}

			} finally {
				cursor.close();
			}
		}

		return entry;
	}

	/**
	 * Updates the stored read flag by rowId, then sets entry.visible to read whether or not a row
	 * was updated. Returns whether the update changed a row.
	 */
	public static boolean markEntryAsRead(ContentResolver resolver,
											HistoryEntry entry,
											boolean read) {
		Log.logToSinks("HistoryHandler: markAsRead");
		boolean res = markReadByRowId(resolver, entry.rowId, read);
		
		entry.visible = read;
		
		return res;
	}

	/**
	 * Walks the incoming rows (direction not 1) of the group, oldest first, and passes each one
	 * with disposition flag 8 to sendDisplayImdn. Read state is not part of the selection, and any
	 * imdnFlags that sendDisplayImdn sets stay on the local entry and are not written back.
	 */
	public static void sendAllGroupDisplayImdn(ContentResolver resolver,
												 String contribId) {
		Log.logToSinks("HistoryHandler: sendAllGroupDisplayImdn: contribId=", contribId);
		String[] selectionArgs = { contribId,
				String.valueOf(HistoryEntry.TYPE_9), 
				String.valueOf(HistoryEntry.TYPE_10), 
				String.valueOf(HistoryEntry.TYPE_8),
				String.valueOf(HistoryEntry.TYPE_5),
				String.valueOf(HistoryEntry.TYPE_11)};

		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null,
				"content2=? AND direction != 1 AND  (type=? OR type=? OR type=? OR type=? OR type=?) "
						, selectionArgs, "date");

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);

					if (entry.hasDispositionFlag(8)) {
						sendDisplayImdn(resolver, entry);
					}

				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * One-to-one form, over every incoming row with this remote_uri whatever its type;
	 * sendDisplayImdn then limits by type and by content2.
	 */
	public static void sendAllDisplayImdn(ContentResolver resolver,
			String remoteUri) {
		Log.logToSinks("HistoryHandler: sendAllDisplayImdn: remoteUri=", remoteUri);
		// We do not have to have the local Uri to get the batch of read
		// messages to send a disposition notification for
		String[] selectionArgs = { remoteUri };

		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null,
				"remote_uri=? AND direction != 1",
						selectionArgs, "date");

		try {
			if (cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursor(cursor);

					if (entry.hasDispositionFlag(8)) {
						sendDisplayImdn(resolver, entry);
					}

				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Sends a displayed notification for one incoming entry when disposition flag 8 is set and the
	 * IMDN_ENABLED preference equals "1". Rows without content2 go through getRcsMessaging for
	 * TYPE_0, TYPE_11 and TYPE_8. Rows with content2 go through getGroupChat, with content2 as the
	 * first argument, for TYPE_9, TYPE_11 and TYPE_8. A non-zero result is ORed into
	 * entry.imdnFlags in memory only; updateEntry writes imdn when a caller wants it kept.
	 */
	public static void sendDisplayImdn(ContentResolver resolver, HistoryEntry entry) {

		if (!entry.outgoing) {
			boolean displayImdnRequested = entry.hasDispositionFlag(8);

			Log.logToSinks("HistoryHandler: sendDisplayImdn: entry.msgID = " + entry.messageId
					+ " dispositionFlags=" + entry.dispositionFlags
					+ " readReceiptRequested=",
					displayImdnRequested);

			// The preference is read through the resolver on every call, before any send.
			if (!UserPreferencesHandler.matchesSetting(resolver, "IMDN_ENABLED", "1")) {
				return;					
			}
			if (entry == null) {
				return;
			}
			int dispositionFlagsSent = 0;
			if (!entry.hasContent2()) {
				boolean sendReadReceipt = (entry.type == HistoryEntry.TYPE_0 || entry.type == HistoryEntry.TYPE_11 || entry.type == HistoryEntry.TYPE_8)
						&& displayImdnRequested;

				if (sendReadReceipt) {
					try {
						dispositionFlagsSent = OblafenController.getInstance().getRcsMessaging().markMessageAsDisplayed(entry.remoteUri, entry.messageId);
						if (dispositionFlagsSent != 0) {
							entry.imdnFlags |= dispositionFlagsSent;
						}
					} catch (Throwable t) {
						// Any Throwable from the controller is printed and swallowed, and
						// imdnFlags stays unchanged.
						t.printStackTrace();
					}
				}
			} else {
				boolean sendReadReceipt = (entry.type == HistoryEntry.TYPE_9 || entry.type == HistoryEntry.TYPE_11 || entry.type == HistoryEntry.TYPE_8)
						&& displayImdnRequested;

				if (sendReadReceipt) {
					try {
						dispositionFlagsSent = OblafenController.getInstance().getGroupChat().markMessageAsDisplayed(entry.content2, entry.remoteUri, entry.messageId);
						if (dispositionFlagsSent != 0) {
							entry.imdnFlags |= dispositionFlagsSent;
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Sets read for one row. Returns true when a row changed and false when no row has that id.
	 */
	public static boolean markReadByRowId(ContentResolver resolver, long rowId, boolean read) {
		Log.logToSinks("HistoryHandler: markAsRead");
		String where = "_id=?";

		String[] selectionArgs = { String.valueOf(rowId) };

		ContentValues values = new ContentValues();
		values.put("read", read);


		int updatedEntries = resolver.update(HistoryContract.CONTENT_URI, values,
				where, selectionArgs);
		
		return updatedEntries > 0;
	}

	/**
	 * Sets extra to 4 and read for one row; 4 is the extra value getUnreadMissedCallCount counts.
	 * Any bit 0x400 previously in extra is overwritten.
	 */
	public static boolean setExtraAndReadByRowId(ContentResolver resolver, long rowId, boolean read) {
		String where = "_id=?";

		String[] selectionArgs = { String.valueOf(rowId) };

		ContentValues values = new ContentValues();
		values.put("extra", 4);
		values.put("read", read);


		int updatedEntries = resolver.update(HistoryContract.CONTENT_URI, values,
				where, selectionArgs);

		return updatedEntries > 0;
	}

	/**
	 * Reads only _id, read, content2 and content3 of the TYPE_8 row with this msgid into a fresh
	 * HistoryEntry; all other fields keep their defaults. Returns null when no row matches or the
	 * cursor is null.
	 */
	public static HistoryEntry getFileTransferInfo(ContentResolver resolver,
			String msgId) {
		HistoryEntry entry = null;

		String[] selectionArgs = { msgId, String.valueOf(HistoryEntry.TYPE_8) };

		String[] projection = new String[] { "_id",
				"read",
				"content2",
				"content3"};

		// This query only works for unique msgids
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, 
				projection, "msgid=? and type=?", selectionArgs, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					entry = new HistoryEntry();
					entry.rowId = cursor.getLong(cursor
							.getColumnIndex("_id"));
					entry.visible = cursor.getInt(cursor
							.getColumnIndex("read")) == 1;
					entry.content2 = cursor.getString(cursor
							.getColumnIndex("content2"));
					entry.content3 = cursor.getString(cursor
							.getColumnIndex("content3"));
				}

			} finally {
				cursor.close();
			}
		}

		return entry;
	}

	/**
	 * Rewrites the changeable columns of the row with entry.rowId; type, direction, owner,
	 * remote_uri, remote_name, call_id and init_gm_id are left untouched. Returns true when a row
	 * changed.
	 */
	public static boolean updateEntry(ContentResolver resolver,
			HistoryEntry entry) {

		String where = "_id=?";

		String[] selectionArgs = { String.valueOf(entry.rowId) };

		ContentValues values = new ContentValues();
		int extra = entry.extraFlags;

		// Readers strip 0x400 from extra and turn it into pending, so the bit is added back here;
		// without it, saving a pending incoming entry would lose its pending state. Unlike
		// addChatEntry, this does not force read to true.
		if (entry.pending && !entry.outgoing) {
			extra |= 0x400;
		}

		values.put("extra", extra);
		values.put("msgid", entry.messageId);
		values.put("read", entry.visible);
		values.put("content", entry.content);
		values.put("content2", entry.content2);
		values.put("content3", entry.content3);
		values.put("content4", entry.content4);
		values.put("content5", entry.content5);
		values.put("content6", entry.content6);
		values.put("content7", entry.content7);
		values.put("date", entry.timestamp);
		values.put("sns", entry.errorCode);
		values.put("imdn", entry.imdnFlags);
		values.put("disposition_flags", entry.dispositionFlags);

		int updatedEntries = resolver.update(HistoryContract.CONTENT_URI, values,
				where, selectionArgs);
		
		return updatedEntries > 0;
	}

	/**
	 * Public reader used for the preview Uris. It differs from createEntryFromCursor in how it
	 * handles 0x400: the bit is checked on every row, and a row carrying it becomes an incoming
	 * pending entry even if it was stored with direction 1.
	 */
	public static HistoryEntry createEntryFromCursorSimple(
			Cursor cursor) {
		HistoryEntry entry = new HistoryEntry();

		int columnIndexRowId = cursor.getColumnIndex("_id");
		int columnIndexType = cursor.getColumnIndex("type");
		int columnIndexDirection = cursor
				.getColumnIndex("direction");
		int columnIndexSns = cursor.getColumnIndex("sns");
		int columnIndexDate = cursor.getColumnIndex("date");
		int columnIndexFieldContent1 = cursor
				.getColumnIndex("content");
		int columnIndexFieldContent2 = cursor
				.getColumnIndex("content2");
		int columnIndexFieldContent3 = cursor
				.getColumnIndex("content3");
		int columnIndexFieldContent4 = cursor
				.getColumnIndex("content4");
		int columnIndexFieldContent5 = cursor
				.getColumnIndex("content5");
		int columnIndexFieldContent6 = cursor
				.getColumnIndex("content6");
		int columnIndexFieldContent7 = cursor
				.getColumnIndex("content7");
		int columnIndexFieldMessageId = cursor
				.getColumnIndex("msgid");
		int columnIndexFieldRemoteUri = cursor
				.getColumnIndex("remote_uri");
		int columnIndexFieldRemoteName = cursor
				.getColumnIndex("remote_name");
		int columnIndexExtra = cursor.getColumnIndex("extra");
		int columnIndexRead = cursor.getColumnIndex("read");
		
		int columnIndexImdn = cursor.getColumnIndex("imdn");
		int columnIndexDispositionFlags = cursor.getColumnIndex(
				"disposition_flags");
		
		entry.rowId = cursor.getLong(columnIndexRowId);
		
		entry.type = cursor.getInt(columnIndexType);
		entry.timestamp = cursor.getLong(columnIndexDate);
		entry.errorCode = cursor.getInt(columnIndexSns);
		entry.content = cursor.getString(columnIndexFieldContent1);
		entry.content2 = cursor.getString(columnIndexFieldContent2);
		entry.content3 = cursor.getString(columnIndexFieldContent3);
		entry.content4 = cursor.getString(columnIndexFieldContent4);
		entry.content5 = cursor.getString(columnIndexFieldContent5);
		entry.content6 = cursor.getString(columnIndexFieldContent6);
		entry.content7 = cursor.getString(columnIndexFieldContent7);
		entry.messageId = cursor.getString(columnIndexFieldMessageId);
		entry.remoteUri = cursor.getString(columnIndexFieldRemoteUri);
		entry.remoteDisplayName = cursor.getString(columnIndexFieldRemoteName);
		entry.extraFlags = cursor.getInt(columnIndexExtra);
		entry.imdnFlags = cursor.getInt(columnIndexImdn);
		entry.dispositionFlags = cursor.getInt(columnIndexDispositionFlags);
		
		int direction = cursor.getInt(columnIndexDirection);
		
		entry.outgoing = direction == 1;
		entry.visible = cursor.getInt(columnIndexRead) == 1;
		
		Log.logToSinks("HistoryHandler: createEntryFromCursorSimple: rowId: ", entry.rowId, " extra ",entry.extraFlags);
		
		
		// Example: extra 1025 gives 1025 & 0x400 = 1024, so outgoing becomes false, pending
		// becomes true and extraFlags becomes 1.
		if ((entry.extraFlags & 0x400) == 1024) {
			entry.outgoing = false;
			entry.pending = true;
			
			int newExtra = entry.extraFlags;
			newExtra &= ~0x400;
			
			Log.logToSinks("HistoryHandler", ": createEntryFromCursor: extra ", String.valueOf(entry.extraFlags), " => ",
					String.valueOf(newExtra));
			
			entry.extraFlags = newExtra;
		}

		
		return entry;
	}
	
	/**
	 * Maps one full history row onto a new HistoryEntry; direction 1 means outgoing and read 1
	 * means visible. Only incoming rows have bit 0x400 removed and turned into pending; an
	 * outgoing row keeps the bit in extraFlags.
	 */
	private static HistoryEntry createEntryFromCursor(Cursor cursor) {
		HistoryEntry entry = new HistoryEntry();

		int columnIndexRowId = cursor.getColumnIndex("_id");
		int columnIndexType = cursor.getColumnIndex("type");
		int columnIndexDirection = cursor
				.getColumnIndex("direction");
		int columnIndexDate = cursor.getColumnIndex("date");
		int columnIndexSns = cursor.getColumnIndex("sns");
		int columnIndexFieldContent1 = cursor
				.getColumnIndex("content");
		int columnIndexFieldContent2 = cursor
				.getColumnIndex("content2");
		int columnIndexFieldContent3 = cursor
				.getColumnIndex("content3");
		int columnIndexFieldContent4 = cursor
				.getColumnIndex("content4");
		int columnIndexFieldContent5 = cursor
				.getColumnIndex("content5");
		int columnIndexFieldContent6 = cursor
				.getColumnIndex("content6");
		int columnIndexFieldContent7 = cursor
				.getColumnIndex("content7");
		int columnIndexFieldMessageId = cursor
				.getColumnIndex("msgid");
		int columnIndexFieldRemoteUri = cursor
				.getColumnIndex("remote_uri");
		int columnIndexFieldRemoteName = cursor
				.getColumnIndex("remote_name");
		int columnIndexExtra = cursor.getColumnIndex("extra");
		int columnIndexRead = cursor.getColumnIndex("read");
		int columnIndexImdn = cursor.getColumnIndex("imdn");
		int columnIndexDispositionFlags = cursor.getColumnIndex(
				"disposition_flags");
		
		entry.rowId = cursor.getLong(columnIndexRowId);
		entry.type = cursor.getInt(columnIndexType);
		entry.outgoing = cursor.getInt(columnIndexDirection) == 1;
		entry.timestamp = cursor.getLong(columnIndexDate);
		entry.errorCode = cursor.getInt(columnIndexSns);
		entry.content = cursor.getString(columnIndexFieldContent1);
		entry.content2 = cursor.getString(columnIndexFieldContent2);
		entry.content3 = cursor.getString(columnIndexFieldContent3);
		entry.content4 = cursor.getString(columnIndexFieldContent4);
		entry.content5 = cursor.getString(columnIndexFieldContent5);
		entry.content6 = cursor.getString(columnIndexFieldContent6);
		entry.content7 = cursor.getString(columnIndexFieldContent7);
		entry.messageId = cursor.getString(columnIndexFieldMessageId);
		entry.remoteUri = cursor.getString(columnIndexFieldRemoteUri);
		entry.remoteDisplayName = cursor.getString(columnIndexFieldRemoteName);
		entry.extraFlags = cursor.getInt(columnIndexExtra);
		entry.imdnFlags = cursor.getInt(columnIndexImdn); 
		entry.dispositionFlags = cursor.getInt(columnIndexDispositionFlags); 
		
		if (!entry.outgoing) {
			if ((entry.extraFlags & 0x400) == 1024) {
				entry.pending = true;
				
				int newExtra = entry.extraFlags;
				
				newExtra &= ~0x400;
				
				Log.logToSinks("HistoryHandler", ": createEntryFromCursor: extra ", String.valueOf(entry.extraFlags), " => ",
						String.valueOf(newExtra));
				
				entry.extraFlags = newExtra;
			}
		}
		
		entry.visible = cursor.getInt(columnIndexRead) == 1;
		
		return entry;
	}

	/**
	 * Counts unread rows of TYPE_0, TYPE_8, TYPE_9, TYPE_11 and TYPE_1 across all conversations,
	 * group rows included.
	 */
	public static int getUnreadCountAll(ContentResolver resolver, String ownerUri) {
		String[] selectionArgs = { "0", String.valueOf(HistoryEntry.TYPE_0), 
											String.valueOf(HistoryEntry.TYPE_8),
											String.valueOf(HistoryEntry.TYPE_9),
											String.valueOf(HistoryEntry.TYPE_11),
											String.valueOf(HistoryEntry.TYPE_1)
											};
		
		String[] projection = {"_id"};
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, projection,
				"read=? AND (type=? OR type=? OR type=? OR type=? OR type=?)"
						, 
						selectionArgs, null);
		int countOfUnreadMessages = 0;
		try {
			countOfUnreadMessages = cursor.getCount();
		} finally {
			cursor.close();
		}
		
		if (countOfUnreadMessages < 0) {
			countOfUnreadMessages = 0;
		}
		
		return countOfUnreadMessages;
	}

	/**
	 * Reads the HISTORY_BLOCKED_PREVIEW Uri newest first through createEntryFromCursorSimple; a
	 * null cursor gives an empty list.
	 */
	public static List<HistoryEntry> getPreviewHistory(ContentResolver resolver, String ownerUri) {
		Cursor cursor = resolver.query(HistoryContract.HISTORY_BLOCKED_PREVIEW, null, null, null,
				"date DESC");
		List<HistoryEntry> entries = new ArrayList<HistoryEntry>();
		if (cursor != null) {
			try {
				if (cursor != null && cursor.moveToFirst()) {
					do {
						HistoryEntry entry = createEntryFromCursorSimple(cursor);
						entries.add(entry);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		return entries;
	}

	public static List<HistoryEntry> getRecentHistoryPreview(ContentResolver resolver, String ownerUri) {
		return loadHistoryPreview(resolver, ownerUri, true);
	}

	/**
	 * recentOnly true selects flag 0, the HISTORY_PREVIEW Uri; false selects flag 1,
	 * HISTORY_PREVIEW_NO_MMS.
	 */
	public static List<HistoryEntry> loadHistoryPreview(ContentResolver resolver, String ownerUri, boolean recentOnly) {
		return recentOnly ? loadHistoryPreviewLite(resolver, ownerUri, 0) : loadHistoryPreviewLite(resolver, ownerUri, 1);
	}

	public static List<HistoryEntry> loadHistoryPreviewLite(ContentResolver resolver, String ownerUri, int flag) {

		long time_start = SystemClock.currentThreadTimeMillis();

		// Flag 1 queries HISTORY_PREVIEW_NO_MMS, flag 2 queries HISTORY_PREVIEW_GROUP, and any
		// other value queries HISTORY_PREVIEW. No selection or order is passed, so the provider
		// decides both.
		Cursor cursor = resolver.query(flag == 1 ? HistoryContract.HISTORY_PREVIEW_NO_MMS :
				(flag == 2 ? HistoryContract.HISTORY_PREVIEW_GROUP : HistoryContract.HISTORY_PREVIEW), null, null, null, null);

		long time_diff = SystemClock.currentThreadTimeMillis() - time_start;

		try {
			Log.logToSinks("HistoryHandler: loadHistoryPreviewLite: count: ", cursor.getCount());
			List<HistoryEntry> entries = new ArrayList<HistoryEntry>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					HistoryEntry entry = createEntryFromCursorSimple(cursor);
					entries.add(entry);
				} while (cursor.moveToNext());
			}
			time_diff = SystemClock.currentThreadTimeMillis() - time_start;


			if (flag != 2) {
				Log.log("HistoryHandler: loadHistoryPreviewLite: ignore group chat, they are loaded from their own table elsewhere.");
			}

			return entries;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Reads five columns of every TYPE_8 row. The getters below read positions 0 to 4, so they
	 * must follow the projection order: remote_uri, date, content, type, sns.
	 */
	public static List<HistoryEntry> getFileTransferSummaries(ContentResolver resolver, String ownerUri) {
		final String[] projection = {
				"remote_uri",
				"date",
				"content",
				"type",
				"sns"
		};
		
		String[] selectionArgs = { String.valueOf(HistoryEntry.TYPE_8) };
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, 
				projection,
				"type=? ", selectionArgs, 
						"remote_uri|date");
		
		try {
			List<HistoryEntry> entries = new ArrayList<HistoryEntry>();
            // A new cursor starts at position -1, so the first pass calls moveToFirst; after that
            // the position is at least 0, and the loop ends when moveToNext fails. On an empty
            // cursor moveToFirst returns false and no entry is made.
            while (cursor.getPosition() >= 0 || cursor.moveToFirst()) {
            	HistoryEntry entry = new HistoryEntry();
            	entry.remoteUri = cursor.getString(0);
            	entry.timestamp = cursor.getLong(1);
            	entry.content = cursor.getString(2);
            	entry.type = cursor.getInt(3);
            	entry.errorCode = cursor.getInt(4);
            	entries.add(entry);
            	
                if (!cursor.moveToNext()) break;
            }
            
            return entries;
        } finally {
        	cursor.close();
        }
	}
	
	/**
	 * Returns the remote_uri of each unread row of the listed types, one string per returned row,
	 * so a party appears as often as the provider returns rows for it.
	 */
	public static List<String> getUsersWithUnreadMsgs(ContentResolver resolver, String myselfUri) {
		final String[] projection = {
				"remote_uri"
		};
		
		String[] selectionArgs = { "0", String.valueOf(HistoryEntry.TYPE_0), String.valueOf(HistoryEntry.TYPE_9),
				String.valueOf(HistoryEntry.TYPE_8), String.valueOf(HistoryEntry.TYPE_11),
				String.valueOf(HistoryEntry.TYPE_1) };
		
		String where = "read=? AND (type=? OR type=? OR type=? OR type=? OR type=?)";
		
		String orderBy = "remote_uri|";
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, 
				projection,
				where, selectionArgs, 
				orderBy);
		
		try {
			List<String> ids = new ArrayList<String>();
			
			Log.logToSinks("HistoryHandler: getUsersWithUnreadMsgs: result: ", cursor.getCount(), 
					" myselfUri: ", myselfUri, " where: ", where, " where arg: ", 
					selectionArgs, " order by:", orderBy);
			
            while (cursor.getPosition() >= 0 || cursor.moveToFirst()) {
            	ids.add(cursor.getString(0));
                if (!cursor.moveToNext()) break;
            }
            
            return ids;
        } finally {
        	cursor.close();
        }
	}
	
	/**
	 * Returns remote_uri for every row the provider returns with no selection, using the same
	 * position loop as getFileTransferSummaries.
	 */
	public static List<String> getRecentContacts(ContentResolver resolver,
			String ownerUri) {
		final String[] projection = {
				"remote_uri"
		};
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, 
				projection,
				null, null, 
						"remote_uri|");
		
		try {
			List<String> ids = new ArrayList<String>();
			
            while (cursor.getPosition() >= 0 || cursor.moveToFirst()) {
            	ids.add(cursor.getString(0));
                if (!cursor.moveToNext()) break;
            }
            
            Log.logToSinks("HistoryHandler: recents size=", ids.size());
            
            return ids;
        } finally {
        	cursor.close();
        }
	}

	/**
	 * Returns rows of the given type whose imdn equals FLAG_4096 or FLAG_2048 exactly, oldest
	 * first. This is an equality test, so a row with both bits set, or with any other bit added,
	 * is not returned. Returns null only when the provider gives no cursor.
	 */
	public static List<HistoryEntry> getQueuedEntries(ContentResolver resolver, int type) {
		Log.logToSinks("HistoryHandler: getQueuedEntries: entryType=", type);
		String[] selectionArgs = {String.valueOf(type),
								  String.valueOf(HistoryEntry.FLAG_4096),
								  String.valueOf(HistoryEntry.FLAG_2048)};

		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, null, 
				"type=? AND (imdn=? OR imdn=?)", selectionArgs, "date ASC");

		try {
			if (cursor != null) {
				List<HistoryEntry> entries = new ArrayList<HistoryEntry>(cursor.getCount());
				if (cursor.moveToFirst()) {
					do {
						HistoryEntry entry = createEntryFromCursor(cursor);
						entries.add(entry);
					} while (cursor.moveToNext());
				}

				return entries;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Always throws RuntimeException; nothing is read.
	 */
	public static List<HistoryEntry> getLegacyHistory(
			ContentResolver resolver, String ownerUri) {
		throw new RuntimeException("This method has been removed");
	}

	/**
	 * Returns the newest date among rows of TYPE_9, TYPE_8, TYPE_5 or TYPE_10 whose content2
	 * equals remoteUri, or -1 when there is none.
	 */
	public static long getLatestTimestamp(ContentResolver resolver,
								String remoteUri,
								String ownerUri) {
		String[] selectionArgs = {
				String.valueOf(HistoryEntry.TYPE_9),
				String.valueOf(HistoryEntry.TYPE_8),
				String.valueOf(HistoryEntry.TYPE_5),
				String.valueOf(HistoryEntry.TYPE_10),
				remoteUri
		};
		final String[] projection = { "date" };
		Cursor cursor =
				resolver.query(HistoryContract.CONTENT_URI, projection,
						"( type=? OR type=? OR type=? OR type=?) AND content2=?",
						selectionArgs, "date DESC");

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor.getLong(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return (long) -1;
	}

	/**
	 * Returns content2 of the first TYPE_8 row with this msgid, or null when no row matches.
	 */
	public static String getContribIdForMsg(ContentResolver resolver, String msgId) {
		final String[] projection = { "content2" };
		String[] selectionArgs = { msgId, String.valueOf(HistoryEntry.TYPE_8) };

		Cursor cursor = resolver.query(
				HistoryContract.CONTENT_URI,
				projection,
				"msgid=? and type=?",
				selectionArgs, null
		);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndex("content2"));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Maps content2 to an entry for each row of HISTORY_PREVIEW_GROUP; when two rows share a
	 * content2, the later one in cursor order wins. Returns null, not an empty map, when the
	 * cursor is null or empty.
	 */
	public static HashMap<String, HistoryEntry> getGroupChatMessageMap(ContentResolver resolver,
		String ownerUri) {
		String[] selectionArgs = {ownerUri};

		Cursor cursor = resolver.query(
				HistoryContract.HISTORY_PREVIEW_GROUP, null, null, selectionArgs,
				null);

		Log.log("HistoryHandler: getPreviewGroupChatMessage_2 : cusor size =", cursor == null?0:cursor.getCount());
		HashMap<String, HistoryEntry> map = null;
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					map = new HashMap<String, HistoryEntry>(cursor.getCount());
					do {
						HistoryEntry entry = createEntryFromCursor(cursor);
						map.put(entry.content2, entry);
						Log.log("HistoryHandler: getPreviewGroupChatMessage_2 : entry : type ", entry.type, ", content = ", entry.content, ", content2 = ", entry.content2);
					} while (cursor.moveToNext());
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * Loads group chat rows newest _id first, at most maxRows of them when maxRows is positive.
	 */
	public static ArrayList<GroupChatEntry> getGroupChatEntries(ContentResolver resolver, int maxRows) {
		ArrayList<GroupChatEntry> entries = new ArrayList<GroupChatEntry>();

		String sortOrder = "_id DESC";

		if (maxRows > 0) {
			sortOrder += " LIMIT " + maxRows;
		}

		Cursor cursor = resolver.query(
			GroupChatContract.CONTENT_URI,
			null,
			null,
			null,
			sortOrder);

		if (cursor != null) {
			cursor.moveToFirst();
			try {
				if (cursor.moveToFirst()) {
					do {
						entries.add(createGroupChatEntryFromCursor(cursor));
						Log.log("HistoryHandler: getGroupChatEntries: add");
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return entries;
	}

	/**
	 * Returns all group chat rows, newest _id first; cleanUpGroupConversations treats their
	 * session ids as the active groups.
	 */
	public static ArrayList<GroupChatEntry> getAllGroupChatEntries(
		ContentResolver resolver, String ownerUri) {
		ArrayList<GroupChatEntry> entries = new ArrayList<GroupChatEntry>();

		Cursor cursor = resolver.query(
			GroupChatContract.CONTENT_URI,
			null,
			null,
			null,
			"_id DESC");

		if (cursor != null) {
			cursor.moveToFirst();
			try {
				if (cursor.moveToFirst()) {
					do {
						entries.add(createGroupChatEntryFromCursor(cursor));
						Log.log("HistoryHandler: getAllGroupChatEntry: add");
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return entries;
	}

	/**
	 * Groups participant rows by group_session_id, one list per session.
	 */
	public static HashMap<String, List<GroupChatParticipantEntry>> getGroupParticipantsMap(
		ContentResolver resolver, String ownerUri) {
		final String field = "group_session_id";

		HashMap<String, List<GroupChatParticipantEntry>> entries = new HashMap<String, 
				List<GroupChatParticipantEntry>>();

		Cursor cursor = resolver.query(
			GroupChatParticipantContract.CONTENT_URI,
			null,
			null,
			null,
			field);

		if (cursor != null) {
			cursor.moveToFirst();
			try {
				if (cursor.moveToFirst()) {
					String currentSessionId = null;
					List<GroupChatParticipantEntry> list = null;

					do {
						GroupChatParticipantEntry entry = createParticipantEntryFromCursor(cursor);

						// The rows are sorted by group_session_id, so each session forms one run,
						// and a new list starts when the id changes. Example: sessions A, A, B
						// give A with two entries and B with one. A session met again after
						// another would replace its earlier list.
						if (currentSessionId == null
								|| !currentSessionId.equals(entry.sessionId)) {
							currentSessionId = entry.sessionId;
							list = new ArrayList<GroupChatParticipantEntry>(3);
							entries.put(currentSessionId, list);
						}
						list.add(entry);

					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return entries;
	}

    /**
     * Returns the participant row for this session and uri, or null when either argument is null
     * or nothing matches.
     */
    public static GroupChatParticipantEntry getGroupParticipant(
            ContentResolver resolver, String groupSessionId, String participantSip) {

        if (groupSessionId == null || participantSip == null) {
            return null;
        }

        String[] selectionArgs = {groupSessionId, participantSip};

        GroupChatParticipantEntry entry = null;

        Cursor cursor = resolver.query(
                GroupChatParticipantContract.CONTENT_URI,
                null,
                "group_session_id=? AND participant_uri=?",
                selectionArgs, null
        );

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    entry = createParticipantEntryFromCursor(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

	/**
	 * Returns the participants of one session, newest _id first, or an empty list for a null
	 * session id or a null cursor.
	 */
	public static ArrayList<GroupChatParticipantEntry> getGroupParticipants(
			ContentResolver resolver, String groupSessionId) {

		if (groupSessionId == null) {
			return new ArrayList<GroupChatParticipantEntry>(0);
		}
		
		String[] selectionArgs = { groupSessionId };

		Cursor cursor = resolver.query(
				GroupChatParticipantContract.CONTENT_URI, null, "group_session_id=?",
				selectionArgs, "_id DESC");
		
		if (cursor != null) {
			try {
				ArrayList<GroupChatParticipantEntry> entries = new ArrayList<GroupChatParticipantEntry>(cursor.getCount());
						if (cursor.moveToFirst()) {
							do {
								entries.add(createParticipantEntryFromCursor(cursor));
							} while (cursor.moveToNext());
						}
				return entries;
			} finally {
				cursor.close();
			}
		} else {
			return new ArrayList<GroupChatParticipantEntry>(0);
		}
	}

	/**
	 * Replaces the stored participants of a session: all its rows are deleted first, then each
	 * matching entry is inserted. The delete and the inserts are separate provider calls, so an
	 * empty or fully skipped list leaves the session with no participants.
	 */
	public static void saveGroupParticipants(ContentResolver resolver, String groupSessionId,
					List<GroupChatParticipantEntry> participants) {

		if (groupSessionId == null) {
			return;
		}

		// Clear the participant list
		deleteGroupParticipants(resolver, groupSessionId);
		
		// Re-add the participant list
		for (GroupChatParticipantEntry entry : participants) {
			
			// Skip entries of other sessions and entries without a participant uri
			if (!groupSessionId.equals(entry.sessionId) ||
					entry.uri == null ||
					entry.uri.length() <= 0) {
				continue;
			}
			
			ContentValues cv = new ContentValues();
			cv.put("group_session_id", groupSessionId);
			cv.put("participant_uri", entry.uri);
			cv.put("participant_name", entry.displayName);
			cv.put("data1", entry.data1);
			cv.put("data2", entry.data2);
			cv.put("data3", entry.data3);
			resolver.insert(GroupChatParticipantContract.CONTENT_URI, cv);
		}
	}

	/**
	 * Renames one participant of a session and returns the changed row count; a null session id
	 * returns 0 without a query.
	 */
	public static int updateParticipantName(ContentResolver resolver, String groupSessionId,
											String participantUri, String name) {

		if (groupSessionId == null) {
			return 0;
		}

		ContentValues cv = new ContentValues();
		cv.put("participant_name", name);

		String[] selectionArgs = {groupSessionId, participantUri};

		return resolver.update(
				GroupChatParticipantContract.CONTENT_URI, cv,
				"group_session_id =? AND participant_uri=?",
				selectionArgs);
	}

	/**
	 * Inserts one participant and returns the provider Uri. Returns null without inserting when
	 * the entry, its session id or its uri is null. Unlike saveGroupParticipants, it does not
	 * remove existing rows first.
	 */
	public static Uri insertGroupParticipant(ContentResolver resolver,
											 GroupChatParticipantEntry entry) {
		if (entry == null || entry.sessionId == null || entry.uri == null) {
			return null;
		}

		ContentValues cv = new ContentValues();
		cv.put("group_session_id", entry.sessionId);
		cv.put("participant_uri", entry.uri);
		cv.put("participant_name", entry.displayName);
		cv.put("data1", entry.data1);
		cv.put("data2", entry.data2);
		cv.put("data3", entry.data3);

		return resolver.insert(GroupChatParticipantContract.CONTENT_URI, cv);
	}

	/**
	 * Removes every participant row of one session; a null session id returns 0.
	 */
	public static int deleteGroupParticipants(ContentResolver resolver, String groupSessionId) {

		if (groupSessionId == null) {
			return 0;
		}

		String[] selectionArgs = {groupSessionId};
		return resolver.delete(GroupChatParticipantContract.CONTENT_URI, "group_session_id=?", selectionArgs);
	}

	public static int deleteGroupParticipant(ContentResolver resolver, String groupSessionId,
											 String participantUri) {

		if (groupSessionId == null || participantUri == null) {
			return 0;
		}

		String[] selectionArgs = {groupSessionId, participantUri};

		return resolver.delete(GroupChatParticipantContract.CONTENT_URI, "group_session_id=? AND participant_uri=?",
				selectionArgs);
	}

	/**
	 * A null selection empties the whole participant table.
	 */
	public static int deleteAllGroupParticipants(ContentResolver resolver) {
		return resolver.delete(GroupChatParticipantContract.CONTENT_URI, null, null);
	}

	/**
	 * Maps a participant row; columns are looked up by name, so the query may return them in any
	 * order.
	 */
	private static GroupChatParticipantEntry createParticipantEntryFromCursor(
		Cursor cursor) {
		GroupChatParticipantEntry entry = new GroupChatParticipantEntry();

		int columnIndexRowId = cursor
				.getColumnIndex("_id");
		int columnIndexSessionId = cursor
				.getColumnIndex("group_session_id");
		int columnIndexParticipantUri = cursor
				.getColumnIndex("participant_uri");
		int columnIndexParticipantName = cursor
				.getColumnIndex("participant_name");
		int columnIndexData1 = cursor.getColumnIndex("data1");
		int columnIndexData2 = cursor.getColumnIndex("data2");
		int columnIndexData3 = cursor.getColumnIndex("data3");

		entry.id = cursor.getLong(columnIndexRowId);
		entry.sessionId = cursor.getString(columnIndexSessionId);
		entry.uri = cursor.getString(columnIndexParticipantUri);
		entry.displayName = cursor.getString(columnIndexParticipantName);
		entry.data1 = cursor.getString(columnIndexData1);
		entry.data2 = cursor.getString(columnIndexData2);
		entry.data3 = cursor.getString(columnIndexData3);

		return entry;
	}

	/**
	 * Thumbnails table functions
	 */
	public static long addThumbnail(ContentResolver contentResolver, ThumbnailsEntry entry) {

		// Stores the thumbnail: sessionKey goes to session_id, the raw bytes to data, and uri,
		// title and description to data1 to data3. The new row id is written into entry.id and
		// returned.
		ContentValues cv = new ContentValues();

		cv.put("session_id", entry.sessionKey);
		cv.put("type", entry.thumbnailType);
		cv.put("data", entry.thumbnailData);
		cv.put("data1", entry.uri);
		cv.put("data2", entry.title);
		cv.put("data3", entry.description);

		Uri resultUri = contentResolver.insert(ThumbnailsTable.CONTENT_URI, cv);

		// set the rowId to the entry
		entry.id = ContentUris.parseId(resultUri);

		Log.logToSinks("HistoryHandler: addThumbnailsEntry: rowId=", entry.id, " data = ", entry.thumbnailData);

		return entry.id;
	}

	/**
	 * Several thumbnails can share a session id; the one with the highest _id is returned, or null
	 * for a null id or no match.
	 */
	public static ThumbnailsEntry getThumbnail(ContentResolver resolver, String sessionId) {

		ThumbnailsEntry entry = null;

		if (sessionId == null) {
			return null;
		}

		String[] selectionArgs = {sessionId};

		Cursor cursor = resolver.query(ThumbnailsTable.CONTENT_URI, null,
				"session_id=?", selectionArgs,
				"_id DESC");

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					entry = createThumbnailFromCursor(cursor);
				}

			} finally {
				cursor.close();
			}
		}

		return entry;
	}

	/**
	 * Decodes the stored bytes with BitmapFactory. Returns null when there is no entry or no data;
	 * BitmapFactory itself returns null for bytes it cannot decode.
	 */
	public static Bitmap getThumbnailBitmap(ContentResolver contentResolver, String sessionId) {
		ThumbnailsEntry e = getThumbnail(contentResolver, sessionId);
		if (e != null && e.thumbnailData != null) {
			return BitmapFactory.decodeByteArray(e.thumbnailData, 0, e.thumbnailData.length);
		} else {
			return null;
		}
	}

	/**
	 * Maps a thumbnails row, the reverse of addThumbnail: data is read as a blob, and data1 to
	 * data3 go into uri, title and description.
	 */
	private static ThumbnailsEntry createThumbnailFromCursor(
			Cursor cursor) {
		ThumbnailsEntry entry = new ThumbnailsEntry();

		int columnIndexRowId = cursor
				.getColumnIndex("_id");
		int columnIndexSessionId = cursor
				.getColumnIndex("session_id");
		int columnIndexType = cursor
				.getColumnIndex("type");
		int columnIndexData = cursor
				.getColumnIndex("data");
		int columnIndexData1 = cursor
				.getColumnIndex("data1");
		int columnIndexData2 = cursor
				.getColumnIndex("data2");
		int columnIndexData3 = cursor
				.getColumnIndex("data3");

		entry.id = cursor.getLong(columnIndexRowId);
		entry.sessionKey = cursor.getString(columnIndexSessionId);
		entry.thumbnailType = cursor.getInt(columnIndexType);
		entry.thumbnailData = cursor.getBlob(columnIndexData);
		entry.uri = cursor.getString(columnIndexData1);
		entry.title = cursor.getString(columnIndexData2);
		entry.description = cursor.getString(columnIndexData3);

		return entry;
	}

	/**
	 * Returns the group chat row with the highest _id for the session, or null.
	 */
	public static GroupChatEntry getGroupChatEntry(ContentResolver resolver, String groupSessionId) {

		GroupChatEntry entry = null;

		if (groupSessionId == null) {
			return null;
		}

		String[] selectionArgs = {groupSessionId};

		Cursor cursor = resolver.query(
			GroupChatContract.CONTENT_URI,
			null,
			"group_session_id= ? ",
			selectionArgs,
			"_id DESC");

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					entry = createGroupChatEntryFromCursor(cursor);
				}

			} finally {
				cursor.close();
			}
		}

		return entry;
	}

	/**
	 * Maps a group chat row: remote_uri and remote_name become remoteNumber and remoteName,
	 * creation_date becomes timestamp, and data1 to data3 become extra1 to extra3.
	 */
	private static GroupChatEntry createGroupChatEntryFromCursor(
			Cursor cursor) {
		GroupChatEntry entry = new GroupChatEntry();

		int columnIndexRowId = cursor
				.getColumnIndex("_id");
		int columnIndexInitiatorUri = cursor
				.getColumnIndex("remote_uri");
		int columnIndexInitiatorName = cursor
				.getColumnIndex("remote_name");
		int columnIndexSessionId = cursor
				.getColumnIndex("group_session_id");
		int columnIndexSubject = cursor
				.getColumnIndex("subject");
		int columnIndexState= cursor
				.getColumnIndex("state");
		int columnIndexEndReason = cursor
				.getColumnIndex("end_reason");
		int columnIndexCreationDate= cursor
				.getColumnIndex("creation_date");
		int columnIndexIsBroadcast = cursor
				.getColumnIndex("is_broadcast");
		int columnIndexData1 = cursor
				.getColumnIndex("data1");
		int columnIndexData2 = cursor
				.getColumnIndex("data2");
		int columnIndexData3 = cursor
				.getColumnIndex("data3");

		entry.rowId = cursor.getLong(columnIndexRowId);
		entry.remoteNumber = cursor.getString(columnIndexInitiatorUri);
		entry.remoteName = cursor.getString(columnIndexInitiatorName);
		entry.sessionId = cursor.getString(columnIndexSessionId);
		entry.subject = cursor.getString(columnIndexSubject);
		entry.state = cursor.getInt(columnIndexState);
		entry.endReason = cursor.getString(columnIndexEndReason);
		entry.timestamp = cursor.getLong(columnIndexCreationDate);
		entry.isBroadcast = cursor.getInt(columnIndexIsBroadcast);

		Log.log("HistoryHandler", ": createGroupChatEntryFromCursor: entry.data1=", columnIndexData1);
		entry.extra1 = cursor.getString(columnIndexData1);
		entry.extra2 = cursor.getString(columnIndexData2);
		entry.extra3 = cursor.getString(columnIndexData3);

		return entry;
	}

	/**
	 * Updates the group chat row with entry.rowId and returns true when a row changed.
	 */
	public static boolean updateGroupChatEntry(ContentResolver resolver, GroupChatEntry entry) {

		String where = "_id=?";

		String[] selectionArgs = {String.valueOf(entry.rowId)};

		ContentValues values = new ContentValues();

		// Do not change the initiator and session fields;
		// only update the fields that can be changed
		values.put("state", entry.state);
		values.put("end_reason", entry.endReason);
		values.put("subject", entry.subject);
		values.put("creation_date", entry.timestamp);
		values.put("data1", entry.extra1);
		values.put("data2", entry.extra2);
		values.put("data3", entry.extra3);

		int updatedEntries = resolver.update(GroupChatContract.CONTENT_URI, values,
				where, selectionArgs);

		Log.logToSinks("HistoryHandler: updateGroupChatEntry: updated count=",
				updatedEntries);

		return updatedEntries > 0;
	}

	/**
	 * Sets data2 on every group chat row with this session id, not just one, and returns true when
	 * any row changed.
	 */
	public static boolean updateGroupData2(ContentResolver resolver,
			String groupSessionId, String data2) {

		String where = "group_session_id=?";

		String[] selectionArgs = {groupSessionId};

		ContentValues values = new ContentValues();

		// only update the fields that can be changed
		values.put("data2", data2);

		int updatedEntries = resolver.update(GroupChatContract.CONTENT_URI, values,
				where, selectionArgs);

		Log.logToSinks("HistoryHandler: updateGroupChatEntry: updated count=",
				updatedEntries);

		return updatedEntries > 0;
	}

	/**
	 * Counts unread one-to-one rows per remote_uri in memory. Example: unread rows for a, a and b
	 * give a=2 and b=1; a party with no unread row is absent from the map rather than mapped to 0.
	 * Errors while reading are printed and the partial map is returned.
	 */
	public static Map<String, Integer> getUnreadCountMap(ContentResolver resolver, String ownerUri) {
		final long start = System.currentTimeMillis();
		/**
		 * Count the unread one to one messages per remote uri
		 */
		String[] recentSelectionArgs = { "0", String.valueOf(HistoryEntry.TYPE_0),
				String.valueOf(HistoryEntry.TYPE_8), 
				String.valueOf(HistoryEntry.TYPE_11),
				String.valueOf(HistoryEntry.TYPE_1) };
		
		String[] projection = {"remote_uri",
								"content2"};
		
		Map<String, Integer> unreadMap = new HashMap<String, Integer>();
		
		Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, projection,
				"read=? AND (type=? OR type=? OR type=? OR type=?) AND ( content2 is null OR content2 = '')"
						, 
						recentSelectionArgs, 
						"remote_uri");

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String uri = cursor.getString(0);
						
						Integer count = unreadMap.get(uri);
						
						if (count == null) {
							count = new Integer(0);
						}
						
						unreadMap.put(uri, new Integer(count.intValue() + 1));
					} while (cursor.moveToNext());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();				
			}
		}

		Log.logToSinks("HistoryHandler: getUnreadMsgCountMap: PREF: duration=",
				Long.valueOf(System.currentTimeMillis() - start));
		
		return unreadMap;
	}

	/**
	 * Marks as read the unread TYPE_8 rows with a content2 whose group id no longer has a row in
	 * the group chat table. Example: with unread transfers for groups g1 and g2 and only g1 in
	 * that table, every TYPE_8 row of g2 is set read. Any exception stops the rest and is printed.
	 */
	public static void cleanUpGroupConversations(ContentResolver resolver, String accountId) {
		try {
			List<GroupChatEntry> activeGroupChats = getAllGroupChatEntries(resolver, accountId);
			
			String[] selectionArgs = { String.valueOf(0), String.valueOf(HistoryEntry.TYPE_8)};
			
			// Get all unread group file transfers and collect their contribIds
			Cursor cursor = resolver.query(HistoryContract.CONTENT_URI, 
					null, 
					"read=? AND (type=? AND not content2 is null AND not content2 = '')"
							, 
							selectionArgs, null);
			
			HashSet<String> fileTransfers = new HashSet<String>();
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							int colIndex = cursor.getColumnIndex("content2");
							String data2 = cursor.getString(colIndex);
						
							if (data2 != null && data2.length() > 0) {
								if (!fileTransfers.contains(data2)) {
									fileTransfers.add(data2);
								}
							}
						
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();			
				}
			}
			
			// Now remove the session ids of the active group chats
			for (GroupChatEntry groupChat : activeGroupChats) {
				// Session ids of the group chat rows are compared with content2 of the transfers,
				// so both must hold the id in the same form.
				fileTransfers.remove(groupChat.sessionId);
			}
			
			// Now fileTransfers contains the remaining group Ids that exist in old group file transfers
			// but not in active groupChats
			for (String contribId : fileTransfers) {
				Log.logToSinks("HistoryHandler: cleanUpGroupConversations: mark group FT as read for contribId=",contribId );
				markGroupFileTransfersRead(resolver, accountId, contribId);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets read to 1 on every TYPE_8 row whose content2 is contribId, whatever its current read
	 * state.
	 */
	public static void markGroupFileTransfersRead(ContentResolver resolver, String accountId,
												  String contribId) {
		String[] selectionArgs = { String.valueOf(HistoryEntry.TYPE_8), contribId};
		
		ContentValues cv = new ContentValues();
		cv.put("read", "1");
		
		resolver.update(HistoryContract.CONTENT_URI, 
				cv, 
				"type=? AND content2=?"
						, 
						selectionArgs);
	}

	/**
	 * Deletes the call rows of every entry that getAllCallLogEntries returns, matching the three
	 * call types and msgid, and returns the total. A null argument, a null entry or a null message
	 * id on the passed object returns 0 before any delete.
	 */
	public static int deleteCallHistoryForCallLogEntry(ContentResolver resolver,
													   CallLogHistoryEntry callLogHistoryEntryToDelete) {
		Log.log("HistoryHandler: deleteCallHistoryForCallLogEntry: callEntry=",callLogHistoryEntryToDelete);
		int numberOfDeletedRows = 0;
		
		if (callLogHistoryEntryToDelete == null ||
				callLogHistoryEntryToDelete.entry == null ||
				callLogHistoryEntryToDelete.entry.messageId == null) {
			return numberOfDeletedRows;
		}

		String selectionStr = "(type=? OR type=? OR type=? ) AND msgid=?";

		// delete all entries that match the criteria
		for (CallLogHistoryEntry entryToDelete : callLogHistoryEntryToDelete.getAllCallLogEntries()) {
			String[] selectionArgs = { 
					String.valueOf(HistoryEntry.TYPE_2),
					String.valueOf(HistoryEntry.TYPE_3),
					String.valueOf(HistoryEntry.TYPE_4),
					entryToDelete.entry.messageId
					};
			// With the system call log in use, a failing delete is printed and skipped, and the
			// loop moves on to the next entry; otherwise an exception leaves the method.
			if (BeamApp.getInstance().useSystemCallLog) {
				try {
					numberOfDeletedRows += resolver.delete(HistoryContract.CONTENT_URI, 
							selectionStr, selectionArgs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				numberOfDeletedRows += resolver.delete(HistoryContract.CONTENT_URI, 
						selectionStr, selectionArgs);
			}
		}
		return numberOfDeletedRows;
	}
	
	/**
	 * Single-id form: deletes the call rows whose msgid equals callId, with the same error
	 * handling as deleteCallHistoryForCallLogEntry.
	 */
	public static int deleteCallHistoryWithCallId(ContentResolver resolver, String callId) {
		Log.log("HistoryHandler: deleteCallHistoryWithCallId: callId=",callId);
		int numberOfDeletedRows = 0;

		String selectionStr = "(type=? OR type=? OR type=? ) AND msgid=?";
		
		
		String[] selectionArgs = { 
				String.valueOf(HistoryEntry.TYPE_2),
				String.valueOf(HistoryEntry.TYPE_3),
				String.valueOf(HistoryEntry.TYPE_4),
				callId
						};
		if (BeamApp.getInstance().useSystemCallLog) {
			try {
				numberOfDeletedRows += resolver.delete(HistoryContract.CONTENT_URI, 
						selectionStr, selectionArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			numberOfDeletedRows += resolver.delete(HistoryContract.CONTENT_URI, 
					selectionStr, selectionArgs);
		}
		
		return numberOfDeletedRows;
	}

	public static int deleteHistoryByPath(ContentResolver resolver, String path) {
		// Uri.encode escapes the whole path, slashes included, so it is appended to
		// DELETE_CONVERSATION as one segment; the provider decides what that deletes.
		Uri uri = Uri.withAppendedPath(HistoryContract.DELETE_CONVERSATION, Uri.encode(path));
		return resolver.delete(uri, null, null);
	}

	public static int deleteMsrpDoneHistory(ContentResolver resolver, String msgId) {
		// Deletes every TYPE_8 row whose content6 is the text "msrp_done".
		String[] selectionArgs = { String.valueOf(HistoryEntry.TYPE_8), "msrp_done" };
		return resolver.delete(HistoryContract.CONTENT_URI, "type=? AND content6=?", selectionArgs);
	}

	/**
	 * One-to-one form of markGroupFileTransfersRead: the transfers with remoteUri are set read.
	 */
	public static int markFileTransfersRead(ContentResolver resolver, String remoteUri) {
		String[] selectionArgs = { String.valueOf(HistoryEntry.TYPE_8), remoteUri };
		ContentValues cv = new ContentValues();
		cv.put("read", "1");
		return resolver.update(HistoryContract.CONTENT_URI, cv, "type=? AND remote_uri=?", selectionArgs);
	}

	/**
	 * Removes the status rows of one group chat, keeping its messages.
	 */
	public static int deleteGroupStatusEntries(ContentResolver resolver, String contribId) {
		String[] selectionArgs = { contribId, String.valueOf(HistoryEntry.TYPE_10) };
		return resolver.delete(HistoryContract.CONTENT_URI, "content2=? AND type=?", selectionArgs);
	}

	/**
	 * Files the one-to-one history with remoteUri under the group chat contribId: its chat rows
	 * become group chat rows, and every row without a session id gets contribId in content2.
	 */
	public static int moveHistoryToGroupChat(ContentResolver resolver, String contribId, String remoteUri) {
		// The order matters: first, TYPE_0 rows without a group id become TYPE_9; then the second
		// update, which includes TYPE_9, gives them contribId. In the other order, the second
		// update would skip the rows still typed TYPE_0, and the first would then leave them as
		// TYPE_9 rows without content2. The return value counts only the second update.
		ContentValues typeValues = new ContentValues();
		typeValues.put("type", HistoryEntry.TYPE_9);
		resolver.update(HistoryContract.CONTENT_URI, typeValues,
				"remote_uri=? AND type=? AND (content2 IS NULL OR content2='')",
				new String[] { remoteUri, String.valueOf(HistoryEntry.TYPE_0) });

		ContentValues values = new ContentValues();
		values.put("content2", contribId);
		int moved = resolver.update(HistoryContract.CONTENT_URI, values,
				"remote_uri=? AND (type=? OR type=? OR type=?) AND (content2 IS NULL OR content2='')",
				new String[] { remoteUri, String.valueOf(HistoryEntry.TYPE_9),
						String.valueOf(HistoryEntry.TYPE_8), String.valueOf(HistoryEntry.TYPE_11) });
		Log.logToSinks("HistoryHandler: moveHistoryToGroupChat: moved=", moved);
		return moved;
	}

	/**
	 * Removes rows of ownerUri whose message id an older row of the same owner already holds.
	 */
	public static int deleteDuplicates(ContentResolver resolver, String ownerUri) {
		// For each msgid, the subquery keeps this owner's row with the smallest _id, and every
		// other row of the owner with that msgid is deleted. Example: rows 5 and 9 sharing a msgid
		// keep 5 and delete 9. Rows with a null msgid are never deleted. The table is named
		// HISTORY_TABLE directly, so the provider must run the selection against a table of that
		// name.
		int deleted = resolver.delete(HistoryContract.CONTENT_URI,
				"owner=? AND msgid IS NOT NULL AND _id NOT IN (SELECT MIN(_id) FROM HISTORY_TABLE"
						+ " WHERE owner=? AND msgid IS NOT NULL GROUP BY msgid)",
				new String[] { ownerUri, ownerUri });
		Log.logToSinks("HistoryHandler: deleteDuplicates: deleted=", deleted);
		return deleted;
	}
}
