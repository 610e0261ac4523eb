/*
 * Updates the audio preview's elapsed and duration labels on every seek bar change, and forwards
 * seeks made by the user to the player.
 */
package com.example.filepicker.preview;

import android.widget.SeekBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MediaPreviewDialog parent;

    int lastPosition = 0;
    SeekBarListener(MediaPreviewDialog parent){
        this.parent = parent;
    }
    public void onProgressChanged(SeekBar seekBar, int i, boolean frombyUser) {
        // Progress set by ProgressTracker arrives with frombyUser false and is not sent back to
        // the player.
        if(frombyUser)
            parent.mediaPlayer.seekTo(i);
        // update counter
        parent.elapsedView.setText(formatTime(i));
        parent.durationView.setText(" / " + formatTime(parent.mediaPlayer.getDuration()));
    }

    /**
     * Formats milliseconds as minutes and seconds in UTC; for example, 125000 gives 02:05. Minutes
     * wrap after an hour.
     */
    private static String formatTime(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
