package com.meldevo.beam;

import android.media.MediaPlayer;

import com.technologyservices.cme.R;

/**
 * When playback completes, restores the preview button icon and resets playPosition to 0.
 */
class CompletionResetListener implements MediaPlayer.OnCompletionListener {
    final PreviewFragment owner;

    CompletionResetListener(PreviewFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        owner.audioPreviewButton.setImageResource(R.drawable.audio_recorder_preview_button);
        owner.playPosition = 0;
    }
}
