package com.meldevo.beam.files;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's media store (Robolectric has none), holding the files a test put on the storage:
 * the rows that the media scanner would have written for them.
 */
public class DeviceMedia extends ContentProvider {

    static File[] files;
    static int mediaType;

    public static void install(File stored, int type) {
        install(type, stored);
    }

    public static void install(int type, File... stored) {
        files = stored;
        mediaType = type;
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int n = 0; n < files.length; n++) {
            File file = files[n];
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Files.FileColumns._ID: row[i] = n + 1; break;
                    case MediaStore.Files.FileColumns.DATA: row[i] = file.getAbsolutePath(); break;
                    case MediaStore.Files.FileColumns.MEDIA_TYPE: row[i] = mediaType; break;
                    case MediaStore.Files.FileColumns.SIZE: row[i] = file.length(); break;
                    case MediaStore.Files.FileColumns.TITLE:
                    case MediaStore.Files.FileColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                    case MediaStore.Files.FileColumns.DATE_ADDED:
                    case MediaStore.Files.FileColumns.DATE_MODIFIED: row[i] = file.lastModified() / 1000; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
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
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
