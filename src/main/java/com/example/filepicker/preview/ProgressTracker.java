/*
 * Runs on the background thread started by startProgressTracking and moves the seek bar to the
 * player's position every 200 ms.
 */
package com.example.filepicker.preview;

class ProgressTracker implements Runnable {
    final MediaPreviewDialog parent;
    ProgressTracker(MediaPreviewDialog parent){
        this.parent = parent;
    }
    public void run() {
        int duration = parent.mediaPlayer.getDuration();

        int current = 0;
        parent.seekBar.setMax(duration);
        // The loop ends when the position reaches the duration, when completed is set, or when the
        // thread is interrupted.
        while (parent.mediaPlayer != null && current < duration) {
            try {
                Thread.sleep(200);
                current = parent.mediaPlayer.getCurrentPosition();
                if (parent.completed) break;
                parent.seekBar.setProgress(current);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
