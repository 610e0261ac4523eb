/*
 * Stores preference rows (name, value) in one SQLite table and exposes them as a ContentProvider.
 * A UriMatcher tells the whole collection apart from a single row addressed by a numeric id.
 * delete and update accept both forms, insert accepts only the collection form, and query does not
 * consult the matcher. Each write that returns without throwing notifies observers of the affected
 * URI, which is how UserPreferencesController learns about changes.
 */
package com.meldevo.oblafen.settings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import oblafen.config.SettingsProvider;

public class UserPreferencesProvider extends ContentProvider
{
	private static final String    DATABASE_NAME        = "com.meldevo.beam2.oblafen.user.preferences.db";
	/**
	 * Raising this runs onUpgrade on the next open, which drops the table and every stored
	 * preference with it.
	 */
	private static final int       DATABASE_VERSION     = 1;

	/**
	 * Match codes: this one is for the "preference" path, and the next is for "preference/"
	 * followed by digits, since "#" matches numbers only.
	 */
	public static final int        PREFERENCE_ENTRIES   = 1;
	public static final int        PREFERENCE_ENTRIES_ID = 2;
	private static final UriMatcher sUriMatcher;
	static
	{
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// A URI under any other authority or path yields NO_MATCH, and delete, update, insert and
		// getType then throw IllegalArgumentException.
		sUriMatcher.addURI("com.meldevo.beam2.preferences.content", "preference", PREFERENCE_ENTRIES);
		sUriMatcher.addURI("com.meldevo.beam2.preferences.content", "preference/#", PREFERENCE_ENTRIES_ID);
	}

	/**
	 * Assigned in onCreate, which the platform calls before any other provider method.
	 */
	private DatabaseHelper  mOpenHelper;

	static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// No unique constraint on name, so one row per name depends on callers checking first,
			// as insertSettingIfNeeded does.
			db.execSQL("CREATE TABLE preferences (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,value TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.logToSinks("DatabaseController: onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);
			// The upgrade path keeps nothing: the table is dropped and recreated empty.
			db.execSQL("DROP TABLE IF EXISTS preferences");
			onCreate(db);
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int rowsDeleted = 0;
		switch (sUriMatcher.match(uri))
		{
			case PREFERENCE_ENTRIES:
				rowsDeleted = db.delete("preferences", where, whereArgs);
				break;
			case PREFERENCE_ENTRIES_ID:
				// For ".../preference/7" the segments are "preference" and "7", so the clause
				// becomes "_id=7". A non-empty caller clause is appended in parentheses, for
				// example "_id=7 AND (name=?)", so an OR inside it stays bound to that id.
				String segment = uri.getPathSegments().get(1);
				rowsDeleted = db.delete("preferences", "_id=" + segment
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri)
	{
		switch (sUriMatcher.match(uri))
		{
			case PREFERENCE_ENTRIES:
			{
				// Collection URIs get a dir MIME type and row URIs an item type, following the
				// Android cursor MIME convention.
				return "vnd.android.cursor.dir/com.meldevo.beam2.preferences.content";
			}
			case PREFERENCE_ENTRIES_ID:
			{
				return "vnd.android.cursor.item/com.meldevo.beam2.preferences.content";
			}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Inserting through a row URI is rejected; new rows are created only through the
		// collection URI.
		if (sUriMatcher.match(uri) != PREFERENCE_ENTRIES)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (values == null)
			throw new IllegalArgumentException("A value of initialValues must be specified");

		// Inserts a copy, so the caller's ContentValues object is not modified.
		ContentValues myValues = values != null ? new ContentValues(values)
				: new ContentValues();

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert("preferences", null, myValues);
		// SQLiteDatabase.insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so any
		// positive id means the row was written.
		if (rowId > 0)
		{
			// The row URI is built on SettingsProvider.CONTENT_URI rather than the request URI, so
			// observers registered there with descendants enabled receive the notification.
			Uri rowUri = ContentUris.withAppendedId(SettingsProvider.CONTENT_URI, rowId);

			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate()
	{
		// Only the helper is created here; the database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("preferences");
		// Rows are selected only by where and whereArgs, for collection and row URIs alike.
		Cursor c = qb.query(mOpenHelper.getReadableDatabase(), projection, where, whereArgs, null, null, sortOrder);

		// The cursor watches the request URI, so a later notifyChange on it marks this cursor's
		// content as changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
	{
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri))
		{
			case PREFERENCE_ENTRIES:
				count = db.update("preferences", values, where, whereArgs);
				break;
			case PREFERENCE_ENTRIES_ID:
				String segment = uri.getPathSegments().get(1);
				// Builds the id clause in the same way as delete, so a caller's clause can only
				// narrow the single-row update.
				count = db.update("preferences", values, "_id=" + segment
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// As with delete, observers are notified even when count is zero.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
