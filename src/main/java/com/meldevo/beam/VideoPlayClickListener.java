/*
 * Starts inline video playback when the preview thumbnail is tapped.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ImageView;

import com.technologyservices.cme.R;

class VideoPlayClickListener implements View.OnClickListener {
	final PreviewFragment fragment;
	final ImageView videoPreviewImage;
	final ImageView playIconImage;

	VideoPlayClickListener(PreviewFragment previewFragment,
			ImageView videoPreviewImage, ImageView playIconImage) {
		this.fragment = previewFragment;
		this.videoPreviewImage = videoPreviewImage;
		this.playIconImage = playIconImage;
	}

	@Override
	public void onClick(final View v) {
		View rootView = fragment.getView();
		if (v != null) {
			// Shows the VideoView and its layout and hides the file layout, thumbnail and play
			// icon, undoing the thumbnail state set in updatePreviewLayout case 2. playVideo then
			// starts playback only if the video is not already playing.
			fragment.videoView.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layout_video).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layout_file).setVisibility(View.GONE);

			videoPreviewImage.setVisibility(View.GONE);
			playIconImage.setVisibility(View.GONE);

			fragment.playVideo();
		}

	}
}
