/*
 * Background task that decodes one file's thumbnail at the adapter's current thumbHeight. It
 * replaces the pending thumbCache entry with a kind-1 result, even a null one, and asks the UI
 * thread to redraw through ThumbBitmapNotifier.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;

class ThumbBitmapLoader extends RunnableTask {
	final FileThumbAdapter adapter;
	final BeamFile item;
	ThumbBitmapLoader(FileThumbAdapter adapter,BeamFile item){
		this.adapter=adapter;
		this.item=item;
	}
	@Override
	public void doRun(){
		Bitmap bitmap=ActivityTracker.decodeThumbnail(item.getFilePath(), adapter.thumbHeight, 0L, false);
		
		adapter.thumbCache.put(item.getFilePath().hashCode(), new ThumbCacheEntry(adapter,1,bitmap));
		adapter.activity.runOnUiThread(new ThumbBitmapNotifier(this));
	}
}
