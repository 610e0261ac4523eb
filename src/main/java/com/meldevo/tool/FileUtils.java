package com.meldevo.tool;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * File helpers for camera output and log files.
 */
public class FileUtils {

    /**
     * The Uri under which another app (the camera) may write the file: a content Uri of the app's
     * FileProvider ("<package>.fileprovider") from Android 7 on, a file Uri before.
     */
    public static Uri fromFileToExternalWriting(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Makes the folders above the file, e.g. for "/sdcard/logs/a.log" the folder "/sdcard/logs".
     * Returns whether the folder is there.
     */
    public static boolean checkFilePath(String filePath) {
        File parent = new File(filePath).getParentFile();
        if (parent == null) {
            return false;
        }
        return parent.exists() || parent.mkdirs();
    }
}
