/*
 * Helpers for displaying a file. They extract an extension from a path, format a byte count with
 * 1024-based units, and pick an icon. setFileTypeIcon uses a drawable named
 * "filepickerlib_file_type_" plus the extension only when the extension appears in a string-array
 * resource; otherwise it shows a default drawable.
 */
package com.example.filepicker.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.example.filepicker.DrawableIds;
import com.example.filepicker.LayoutIds;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"WeakerAccess","unused"})
public class FileTypeUtils {
    private static final String TAG = "j";

    public static String getExtension(String actualPath) {
        if (actualPath == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no dot, so dotIndex 0 is rejected. A trailing dot
        // makes dotIndex equal the length, which also returns null. Example: "a/b.pdf" gives
        // "pdf".
        int dotIndex = actualPath.lastIndexOf('.') + 1;
        if (dotIndex <= 0 || dotIndex >= actualPath.length()) {
            return null;
        }
        return actualPath.substring(dotIndex);
    }

    public static String formatFileSize(String size){
        if (Double.parseDouble(size) <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the floor of the logarithm base 1024. Example: "1536000" gives 2, and
        // 1536000 / 1048576 ≈ 1.46 formats as "1.5 MB". A value below 1 gives group 0, such as
        // "0.5 B". A non-numeric string throws NumberFormatException.
        int digitGroups = (int) (Math.log10(Double.parseDouble(size)) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(Double.parseDouble(size) / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static List<String> getSupportedTypes(Context context){
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(LayoutIds.layoutSecond)));

    }

    public static boolean setFileTypeIcon(Context context, String actualPath, ImageView icon, List<String> supportedTypes) {
        int id;
        // A null list is reread from resources on every call, so callers can pass a cached list
        // instead.
        if (supportedTypes == null) {
            supportedTypes = getSupportedTypes(context);
        }

        String ext = getExtension(actualPath);
        // The extension match is exact and case-sensitive, so "PDF" matches only if the resource
        // lists "PDF".
        if (!TextUtils.isEmpty(ext) && supportedTypes.contains(ext)) {
            id = context.getResources().getIdentifier("filepickerlib_file_type_" + ext,
                    "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so a listed extension
            // without an icon still gets the default. The return value reports whether a specific
            // icon was set.
            if (id != 0) {
                icon.setImageDrawable(context.getResources().getDrawable(id));
                return true;
            }
        }
        icon.setImageDrawable(context.getResources().getDrawable(DrawableIds.defaultFileType));
        return false;
    }


}
