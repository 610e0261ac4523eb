package com.meldevo.beam;

import android.media.MediaPlayer;

/**
 * When playback completes, sets the owner's audio seek bar to 100.
 */
class CompletionProgressListener implements MediaPlayer.OnCompletionListener {
    final PreviewFragment owner;

    CompletionProgressListener(PreviewFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        owner.audioSeekBar.setProgress(100);
    }
}
