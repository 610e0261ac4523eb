package com.meldevo.portal.android.views;

import android.graphics.Bitmap;

public class AvatarWrapper implements Comparable {
    public String uri;
    public Bitmap bitmap;
    public long timestamp;
    public int sizeBytes;
    
    public int order = 0;
    
    @Override
    public int compareTo(Object another) {
    	return compareTimestamp((AvatarWrapper) another);
    }
    
    
    public int compareTimestamp(AvatarWrapper another) {
    	// Older timestamps sort first. The long difference is narrowed to an int.
    	return (int) (timestamp - another.timestamp);
    }
}
