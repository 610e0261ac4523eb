/*
 * Serves a read-only SQLite table of capabilities through a content provider. It answers either
 * the whole table or the rows that match one phone number or address given as the last path
 * segment. Each query first loads the native libraries and configures the client while no database
 * is open. It then opens the database file in read-only mode and keeps the handle in a field for
 * later queries. Insert, update and delete do nothing, and getType maps the two matched URI shapes
 * to a directory or an item MIME type.
 */
package com.oblafen.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.OblafenClientImpl;

public class CapsProvider extends ContentProvider
{
   /**
    * Maps the "caps" path to code 1 (the whole table) and "caps/<segment>" to code 2 (filtered by
    * that segment); anything else gives NO_MATCH, which both query and getType turn into null.
    */
   private static final UriMatcher uriMatcher;
   /**
    * Null until the first successful open; while it is null, ensureInitialized loads the native
    * libraries again.
    */
   private SQLiteDatabase database;

   private long lastAccessTime = 0;

   static
   {
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      uriMatcher.addURI("com.meldevo.beam2.provider.capsprovider", "caps", 1);
      uriMatcher.addURI("com.meldevo.beam2.provider.capsprovider", "caps/*", 2);
   }

   @Override
   public boolean onCreate()
   {
      return true;
   }

   /**
    * Returns false instead of throwing when the library can't be linked, so the caller can try
    * another library name.
    */
   static private boolean loadNativeLibrary( final String libraryName )
   {
      boolean status;

      try
      {
         System.loadLibrary( libraryName );
         status = true;
      }
      catch( final UnsatisfiedLinkError e )
      {
         e.printStackTrace();
         status = false;
      }

      return status;
   }

   static private void loadNativeLibraries(Context context)
   {
      // load the native libraries, falling back to plain ffmpeg if the h264 build is missing

      if(!loadNativeLibrary( "ffmpeg-264" ))
         loadNativeLibrary( "ffmpeg" );

      loadNativeLibrary( "coreavc_sdk" );
      // Unlike the libraries above, this one is loaded without a catch, so an UnsatisfiedLinkError
      // here propagates out of query.
      System.loadLibrary("BeamMeTo");

      OblafenClientImpl.configDbDirectory(context);
      NetworkAccessHelper.setAndroidObjects(context);
   }

   /**
    * Keyed on the database field, so this loading runs on every query until openDatabase has
    * succeeded once.
    */
   private void ensureInitialized()
   {
      if (database == null) {
         loadNativeLibraries(getContext());
      }
   }
   private SQLiteDatabase openDatabase()
   {
      // A failed open returns null without caching anything, so the next query tries to open the
      // file again.
      if (database == null) {
         String path = getContext().getDatabasePath("servicecaps.db3").getAbsolutePath();
         try {
            // Opened read-only, which fits insert, update and delete being no-ops;
            // NO_LOCALIZED_COLLATORS skips setting up the locale collator.
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
         }
         catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
      return database;
   }


   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
   {
      SQLiteQueryBuilder QB = new SQLiteQueryBuilder();
      QB.setTables("caps");

      ensureInitialized();

      // Perform query with URI
      switch (uriMatcher.match(uri))
      {
         case 1:
            break;
         case 2:
            // For a URI ending in caps/5551234 the segment is "5551234". A row matches if its uri
            // equals the segment as formatted by the client, if its phonenum equals the segment,
            // or if Android's PHONE_NUMBERS_EQUAL function says they match.
            String pathSegment = uri.getLastPathSegment();

            try {
               String formattedNumber = ServiceLocator.getOblafenClient().formatUriFromPhoneNumber(pathSegment);
               // values are escaped as SQL string literals
               QB.appendWhere("uri=" + DatabaseUtils.sqlEscapeString(String.valueOf(formattedNumber)) + " OR phonenum=" + DatabaseUtils.sqlEscapeString(String.valueOf(pathSegment)) + " OR PHONE_NUMBERS_EQUAL(phonenum," + DatabaseUtils.sqlEscapeString(String.valueOf(pathSegment)) + ", 1)");
            }
            catch (Throwable e) {
               // Any failure while formatting the number, including a null client from
               // ServiceLocator, yields a null cursor rather than an unfiltered query.
               return null;
            }
            break;
         default:
            return null;
      }

      Cursor cursor;
      try
      {
         SQLiteDatabase db = openDatabase();
         if (db == null)
            return null;
         // SQLiteQueryBuilder ANDs the caller's selection with the where clause appended for code
         // 2.
         cursor = QB.query(db, projection, selection, selectionArgs,
            null, null, sortOrder);
         // Registers the cursor for change notifications on this URI; nothing in this provider
         // calls notifyChange, since writes are no-ops.
         cursor.setNotificationUri(getContext().getContentResolver(), uri);
      }
      catch (SQLiteException e) {
         e.printStackTrace();
         return null;
      }

      return cursor;
   }

   @Override
   public Uri insert(Uri uri, ContentValues values)
   {
      // read-only provider
      return null;
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
   {
      // read-only provider
      return 0;
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs)
   {
      // read-only provider
      return 0;
   }

   @Override
   public String getType(Uri uri)
   {
      switch (uriMatcher.match(uri))
      {
         case 1:
            return "vnd.android.cursor.dir/vnd.summit.cap";
         case 2:
            return "vnd.android.cursor.item/vnd.summit.cap";
      }
      return null;
   }
}
