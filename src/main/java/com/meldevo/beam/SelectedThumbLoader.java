/*
 * Runnable posted from SelectedFilesAdapter that shows the thumbnail for one row. It reads the
 * bitmap from the adapter's bitmapCache, or decodes it at thumbSize and caches the result, then
 * hides the row's progress bar.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.meldevo.portal.controllers.ActivityTracker;
import com.technologyservices.cme.R;

class SelectedThumbLoader implements Runnable {
	final SelectedFilesAdapter adapter;
	final BeamFile item;
	final ImageView imageView;
	final ProgressBar progressBar;

	SelectedThumbLoader(SelectedFilesAdapter adapter, BeamFile item, ImageView imageView, ProgressBar progressBar) {
		this.adapter = adapter;
		this.item = item;
		this.imageView=imageView;
		this.progressBar=progressBar;
	}

	@Override
	public void run() {
		Bitmap bitmapResult;
		// A cached null also counts as a hit, so a file that failed to decode gets the placeholder
		// icon without another attempt.
		if (adapter.bitmapCache.containsKey(item.getFilePath().hashCode())) {
			bitmapResult = adapter.bitmapCache.get(item.getFilePath().hashCode());
		} else {
			bitmapResult = ActivityTracker.decodeThumbnail(item.getFilePath(), adapter.thumbSize, 0L, false);
			adapter.bitmapCache.put(item.getFilePath().hashCode(), bitmapResult);
		}
		if (bitmapResult == null) {
			imageView.setImageResource(R.drawable.share_photo_select);
		}else {
			imageView.setImageBitmap(bitmapResult);
		}
		progressBar.setVisibility(View.GONE);

	}


}
