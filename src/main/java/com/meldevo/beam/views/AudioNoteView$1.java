/*
 * Touch handler for the play area of an AudioNoteView. On finger lift it toggles the view's audio
 * file through AudioPlayerManager. It pauses if that file is playing and plays it otherwise,
 * passing the view's playback listener so the icon can follow.
 */
package com.meldevo.beam.views;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.meldevo.beam.Tracing.AudioPlayerManager;

class AudioNoteView$1 implements View.OnTouchListener {
    final AudioNoteView view;

    AudioNoteView$1(AudioNoteView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        // Only ACTION_UP toggles; returning true for every action, including the down event, is
        // what makes Android deliver the later up event here.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // An empty or null path means nothing is attached, so the touch does nothing.
            if (!TextUtils.isEmpty(this.view.filePath)) {
                try {
                    if (AudioPlayerManager.getInstance().isPlaying(this.view.filePath)) {
                        AudioPlayerManager.getInstance().pause(this.view.filePath, this.view.playListener);
                    } else {
                        AudioPlayerManager.getInstance().play(this.view.filePath, this.view.playListener);
                    }
                } catch (Throwable throwable) {
                    // Any failure from the player is only printed, so a bad file leaves the view
                    // as it was.
                    throwable.printStackTrace();
                }
            }
        }
        return true;
    }
}
