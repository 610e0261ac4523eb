/*
 * Background task that decodes a picture, with size argument 384, into the activity's shared
 * previewBitmap. After a short wait it posts to the preview ImageView's thread. It posts either a
 * fallback icon or a PicturePreviewUpdater that shows the bitmap.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class PicturePreviewLoader extends RunnableTask {
	final FileBrowser2Activity activity;
	final ImageView overlayView;
	final ImageView thumbView;
	final String path;
	final ProgressBar progressView;
	PicturePreviewLoader(FileBrowser2Activity activity,
			final String picturePath, ImageView pictureView,ImageView overlayView, ProgressBar pictureProgress) {
		this.activity=activity;
		this.path=picturePath;
		this.thumbView=pictureView;
		this.overlayView=overlayView;
		progressView=pictureProgress;
	}

	@Override
	public void doRun(){

		activity.previewBitmap= ActivityTracker.decodeThumbnail(path, 384, 0L, false);
		Log.log("FileBrowser2Activity"
						," : picturePreviewAlertDialog dialogThumbnail="+activity.previewBitmap
						+", picturePath = "+path);

		try {
			// The 200 ms pause delays the post back to the view; an interrupt only cuts the pause
			// short.
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// A null decode swaps in a fixed icon, hides the overlay and disables the preview view.
		if(activity.previewBitmap==null){
			// The fallback icon is set on the view's thread too.
			thumbView.post(new Runnable() {
				@Override
				public void run() {
					thumbView.setImageResource(R.drawable.icon_file_transferphoto);
					overlayView.setVisibility(View.GONE);
					thumbView.setEnabled(false);
				}
			});
		}else{
			thumbView.post(new PicturePreviewUpdater(this));
		}

	}
}
