package com.meldevo.tool;

import android.graphics.BitmapFactory;

/**
 * Helpers for loading images from disk at the size they are shown.
 */
public class ImageDiskLoader {

    /**
     * The largest power of two that, as inSampleSize, keeps both sides of the decoded image at
     * least reqWidth x reqHeight; e.g. 2048x1536 for 500x400 gives 2. The options must hold the
     * bounds (inJustDecodeBounds).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
