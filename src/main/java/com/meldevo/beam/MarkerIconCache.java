package com.meldevo.beam;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * The portrait drawn for each marker on the location map, by marker title, for the info window.
 */
class MarkerIconCache {
    private final HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();

    void put(String title, Bitmap icon) {
        icons.put(title, icon);
    }

    Bitmap getBitmap(String title) {
        return icons.get(title);
    }
}
