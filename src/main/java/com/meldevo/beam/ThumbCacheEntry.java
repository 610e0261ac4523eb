/*
 * One thumbCache value: kind 0 with a null bitmap while a load is pending, and kind 1 once a
 * result, possibly null, is stored.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

class ThumbCacheEntry {
	final FileThumbAdapter owner;
	
	public int kind;
	public Bitmap bitmap;
	public ThumbCacheEntry(FileThumbAdapter owner, int k, Bitmap bmap) {
		this.owner=owner;
		kind = k;
		bitmap = bmap;
	}

 
}
