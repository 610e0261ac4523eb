/*
 * Keeps thumbnail bitmaps in memory by id with no limit or eviction. An unknown id returns null,
 * and putting an id again replaces its bitmap.
 */
package com.meldevo.portal.android.views;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Cache of thumbnail bitmaps by id.
 */
public class ProgressFTThumbnailCache {

    // Holders for thumbnails.
    private final HashMap<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

    public Bitmap getThumbnail(String id) {
        return thumbnails.get(id);
    }

    public void putThumbnail(String id, Bitmap thumbnail) {
        thumbnails.put(id, thumbnail);
    }

}
