/*
 * Reads the external MediaStore files table into FileItem objects, newest first by date added,
 * filtered by the media type in the PickerConfig. queryMedia builds a selection string from
 * options.mediaType and runs the query. It copies path, media type, size, date added, title and
 * date modified from each row, then closes the cursor. CAMERA_DIR_HASH identifies the camera
 * folder by a hash of its lower-cased path.
 */
package com.example.filepicker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.example.filepicker.PickerConfig;
import com.example.filepicker.adapter.items.FileItem;

import java.util.ArrayList;
import java.util.List;

public class MediaQueries {
    public static final String CAMERA_DIR =
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";

    /**
     * Static fields initialize in textual order, so this must stay after CAMERA_DIR. Otherwise
     * CAMERA_DIR would still be null and hashPath would throw.
     */
    public static final String CAMERA_DIR_HASH = hashPath(CAMERA_DIR);

    public static List<FileItem> queryMedia(Context context, PickerConfig options) {
        String[] FILE_QUERY_PROJECTION = new String[] {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED
        };
        // A media type matching no case keeps the empty selection, which applies no filter, so
        // every row in the table is returned.
        String selection = "";
        switch (options.mediaType){
            case IMAGE:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                break;
            case VIDEO:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                break;
            case IMAGE_VIDEO:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE  + " OR " +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                break;
            case AUDIO:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                        MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
                break;
            case DOCUMENT:
                // MEDIA_TYPE_NONE covers every row that MediaStore has not classified as image,
                // audio, video or playlist.
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                        MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
                break;
            default:
                break;
        }
        Uri FILE_QUERY_URI = MediaStore.Files.getContentUri("external");
        Cursor cursor = context.getContentResolver().query(FILE_QUERY_URI,
                FILE_QUERY_PROJECTION,
                selection,
                null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
        // Returns an empty list when there are no rows; the cursor is assumed to be non-null and
        // is closed once the rows are read.
        int count = cursor.getCount();
        ArrayList<FileItem> items = new ArrayList<>(count);
        for(int i = 0;  i<count; i++){
            cursor.moveToPosition(i);
            int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int typeMedia = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
            int fileSize = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            int dateColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
            int title = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
            int dateModified = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
            String path = cursor.getString(dataColumn);
            int typeMedia1 = cursor.getInt(typeMedia);
            long fileSize1 = cursor.getLong(fileSize);
            // Both date columns are read as strings holding the stored numbers and passed to
            // FileItem unparsed.
            String date1 = cursor.getString(dateColumn);
            String title1 = cursor.getString(title);
            String dateModified2 = cursor.getString(dateModified);
            FileItem file = new FileItem(path, typeMedia1, fileSize1, date1, title1, dateModified2, false);
            Log.d("PhotoGalleryProvider", "onLoadFinished typeMedia=" + typeMedia1 +
                    ", path" + path + " folder=" + file.getFolder() + ", size=" + fileSize1);
            items.add(file);
        }
        cursor.close();
        return items;
    }

    /**
     * Lower-casing first gives paths that differ only in letter case the same value. Distinct
     * paths can still share a value, because this is a 32-bit hashCode written in decimal and
     * possibly negative.
     */
    public static String hashPath(String path) {
        return String.valueOf(path.toLowerCase().hashCode());
    }
}
