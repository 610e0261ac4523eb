/*
 * Stops audio playback whenever the audio preview dialog is dismissed, by any route.
 */
package com.example.filepicker.preview;

import android.content.DialogInterface;

class PlayerDismissListener implements DialogInterface.OnDismissListener {
    final MediaPreviewDialog parent;
    PlayerDismissListener(MediaPreviewDialog parent){
        this.parent = parent;
    }
    public void onDismiss(DialogInterface dialogInterface) {

        // Only a player that is still playing is stopped; a player that is null or already ended
        // is left alone.
        if(parent.mediaPlayer != null && parent.mediaPlayer.isPlaying()) {
            parent.mediaPlayer.stop();
        }
    }
}
