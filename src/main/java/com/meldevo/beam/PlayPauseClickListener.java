/*
 * Toggles the audio preview of its PreviewFragment: it pauses when the fragment's player exists
 * and is playing, and otherwise starts or resumes playback.
 */
package com.meldevo.beam;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
	final PreviewFragment previewFragment;

	PlayPauseClickListener(PreviewFragment previewFragment) {
		this.previewFragment = previewFragment;
	}

	@Override
	public void onClick(View v) {
		previewFragment.getView();
		if (previewFragment.mediaPlayer != null
				&& previewFragment.mediaPlayer.isPlaying()) {
			previewFragment.pausePlayingRecordAudio();
		} else {
			previewFragment.startPlayingRecordAudio();
		}
	}
}
