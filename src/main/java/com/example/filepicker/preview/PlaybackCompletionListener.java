/*
 * When audio reaches its end, this stops the player and marks the parent completed so
 * ProgressTracker stops. It then plays the zoom-out animation that dismisses the dialog.
 */
package com.example.filepicker.preview;

import android.content.Context;
import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final MediaPreviewDialog parent;
    final Context context;
    PlaybackCompletionListener(MediaPreviewDialog parent, Context context){
        this.parent = parent;
        this.context = context;
    }
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.stop();
        parent.completed = true;
        parent.animateOut(context, parent.contentView);
    }
}
