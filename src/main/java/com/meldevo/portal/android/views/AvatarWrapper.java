package com.meldevo.portal.android.views;

import android.graphics.Bitmap;

public class AvatarWrapper implements Comparable {
    public String uri;
    public Bitmap bitmap;
    public long timestamp;
    public int sizeBytes;
    
    public int order = 0;

    // drawable shown while there is no bitmap, and the type that says so (5)
    public int defaultResId;
    public int type;
    
    @Override
    public int compareTo(Object another) {
    	return compareTimestamp((AvatarWrapper) another);
    }
    
    
    public int compareTimestamp(AvatarWrapper another) {
    	// Older timestamps sort first. The long difference is narrowed to an int.
    	return (int) (timestamp - another.timestamp);
    }
}
