/*
 * Runs on the preview view's thread. It shows the activity's previewBitmap, copies the view's
 * image matrix into both imageMatrix and savedMatrix, hides the progress bar and shows the
 * overlay.
 */
package com.meldevo.beam;

import android.view.View;

class PicturePreviewUpdater implements Runnable {
	final PicturePreviewLoader loader;
	PicturePreviewUpdater(PicturePreviewLoader loader){
		this.loader=loader;
	}
	@Override
	public void run() {
		loader.thumbView.setImageBitmap(loader.activity.previewBitmap); 
		loader.activity.imageMatrix.set(loader.thumbView.getImageMatrix());
		loader.activity.savedMatrix.set(loader.activity.imageMatrix);
		loader.progressView.setVisibility(View.GONE);
		loader.overlayView.setVisibility(View.VISIBLE);
		
	}
}
