/*
 * Background task that fetches the MediaStore mini image thumbnail for one BeamFile, using the
 * media id the activity mapped to its path. It stores the result in the adapter's thumbCache in
 * place of the pending entry, then has the UI thread redraw through ImageThumbNotifier.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ImageThumbLoader extends RunnableTask {
	final FileThumbAdapter adapter;
	final BeamFile item;
	ImageThumbLoader(FileThumbAdapter adapter,BeamFile item){
		this.adapter=adapter;
		this.item=item;
	}
	@Override
	public void doRun() {
		Log.log("FileBrowser2MainViewAdapter :"
				," beamFile.getFilePath() = "+item.getFilePath());
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		
		
		// Needs the path to be present in mediaIds; FileThumbAdapter checks this before scheduling
		// the task.
		Bitmap dialogThumbnail =  MediaStore.Images.Thumbnails.getThumbnail(
				adapter.context.getContentResolver(), adapter.activity.mediaIds.get(item.getFilePath()).longValue(),
				  MediaStore.Images.Thumbnails.MINI_KIND, null);
		
		adapter.thumbCache.put(item.getFilePath().hashCode(),new ThumbCacheEntry(adapter,1,dialogThumbnail));
		
		adapter.activity.runOnUiThread(new ImageThumbNotifier(this));
	}
}
