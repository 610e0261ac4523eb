/*
 * Called by MediaPlayer when playback reaches its end, and sets the recorder activity's
 * audioSeekBar progress to 100.
 */
package com.meldevo.beam;

import android.media.MediaPlayer;

/**
 * fills the progress bar when playback completes
 */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
    final AudioRecorderActivity activity;
    
    PlaybackCompletionListener(AudioRecorderActivity parent)
    {
        this.activity = parent;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        this.activity.audioSeekBar.setProgress(100);
    }

}
