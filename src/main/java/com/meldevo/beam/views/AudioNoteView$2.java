/*
 * Playback callbacks for one AudioNoteView. They switch its icon and caption to stop on start and
 * back to play on finish. onPause and onUpdate only log.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.Tracing.AudioPlaybackListener;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class AudioNoteView$2 implements AudioPlaybackListener {
    final AudioNoteView view;

    AudioNoteView$2(AudioNoteView view) {
        this.view = view;
    }

    @Override
    public void onStart(String filePath) {
        Log.log("AudioNoteView: Callback: onStart");
        // Acts only when both child views exist and the reported path matches the view's path,
        // ignoring case. A null filePath on the view never matches, because equalsIgnoreCase(null)
        // is false.
        if (this.view.playIcon != null && this.view.playDesc != null && filePath.equalsIgnoreCase(this.view.filePath)) {
            this.view.playIcon.setImageResource(R.drawable.postcall_icon_voice_clip_stop);
            this.view.playDesc.setText(R.string.audio_note_view_stop_desc);
        }
    }

    @Override
    public void onPause(String filepath) {
        Log.log("AudioNoteView: Callback: onPause");
    }

    @Override
    public void onUpdate(String filepath, int currentPosition, int totalTimeInMillis) {
        Log.log("AudioNoteView: Callback: onUpdate: currentPosition =", Integer.valueOf(currentPosition), " filepath =", filepath);
    }

    @Override
    public void onFinishedPlay(String filepath, int timeAudio) {
        Log.log("AudioNoteView: Callback: onFinishedPlay: timeAudio =", Integer.valueOf(timeAudio));
        // Same guard as onStart, so finishing another clip leaves this view's icon alone.
        if (this.view.playIcon != null && this.view.playDesc != null && filepath.equalsIgnoreCase(this.view.filePath)) {
            this.view.playIcon.setImageResource(R.drawable.postcall_icon_voice_clip_play);
            this.view.playDesc.setText(R.string.audio_note_view_play_desc);
        }
    }
}
