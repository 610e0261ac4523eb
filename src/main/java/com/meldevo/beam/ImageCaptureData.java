/*
 * Mutable holder for one captured image's path, URI, bitmap, caption and timestamp.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

class ImageCaptureData {

    public long timestamp;
    public String path;
    public Uri uri;
    public Bitmap bitmap;
    public String caption;

}
