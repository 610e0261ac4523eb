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
 * The device's media store (Robolectric has none), holding the one file a test put on the
 * storage: the row that the media scanner would have written for it.
 */
public class DeviceMedia extends ContentProvider {

    static File file;
    static int mediaType;

    public static void install(File stored, int type) {
        file = stored;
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
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            switch (projection[i]) {
                case MediaStore.Files.FileColumns._ID: row[i] = 1; break;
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
