package com.meldevo.beam.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevo.beam.ChatController;
import com.meldevo.beam.Tracing.AudioPlaybackListener;
import com.meldevo.beam.Tracing.AudioPlayerManager;
import com.meldevo.portal.controllers.Contact;
import com.technologyservices.cme.R;

import oblafen.history.HistoryEntry;

/**
 * Bubble of an audio file: a play/pause button, the play time and a seek bar that follows the
 * playback.
 */
public class AudioFiletransferView extends FiletransferView {

    public TextView timeText;
    public TextView downloadingText;
    public TextView timerButton;
    private SeekBar seekBar;

    private final AudioPlaybackListener playListener = new AudioPlaybackListener() {
        @Override
        public void onStart(String filePath) {
            if (isOwnFile(filePath) && timerButton != null) {
                timerButton.setText(R.string.audio_note_view_stop_desc);
            }
        }

        @Override
        public void onPause(String filePath) {
            if (isOwnFile(filePath) && timerButton != null) {
                timerButton.setText(R.string.audio_note_view_play_desc);
            }
        }

        @Override
        public void onUpdate(String filePath, int currentPosition, int totalTimeInMillis) {
            if (!isOwnFile(filePath)) {
                return;
            }
            if (seekBar != null) {
                seekBar.setMax(totalTimeInMillis);
                seekBar.setProgress(currentPosition);
            }
            if (timeText != null) {
                timeText.setText(formatTime(currentPosition));
                timeText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFinishedPlay(String filePath, int timeAudio) {
            if (!isOwnFile(filePath)) {
                return;
            }
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            if (timerButton != null) {
                timerButton.setText(R.string.audio_note_view_play_desc);
            }
        }
    };

    public AudioFiletransferView(Context context) {
        super(context);
    }

    public AudioFiletransferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isOwnFile(String filePath) {
        return entry != null && filePath != null && filePath.equalsIgnoreCase(entry.content);
    }

    static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onViewsBound(View root) {
        timeText = (TextView) root.findViewById(R.id.ft_audio_time);
        downloadingText = (TextView) root.findViewById(R.id.ft_audio_downloading);
        timerButton = (TextView) root.findViewById(R.id.ft_audio_timer);
        seekBar = (SeekBar) root.findViewById(R.id.audio_seek_bar);
    }

    @Override
    public void updateEntry(int layout, HistoryEntry entry, ChatController controller, int style, boolean instant,
                            ColorStateList selfText, ColorStateList buddyText, Contact contact) {
        super.updateEntry(layout, entry, controller, style, instant, selfText, buddyText, contact);
        if (timerButton != null) {
            timerButton.setText(AudioPlayerManager.getInstance().isPlaying(entry.content)
                    ? R.string.audio_note_view_stop_desc : R.string.audio_note_view_play_desc);
            timerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = AudioFiletransferView.this.entry.content;
                    if (AudioPlayerManager.getInstance().isPlaying(path)) {
                        AudioPlayerManager.getInstance().pause(path, playListener);
                    } else {
                        AudioPlayerManager.getInstance().play(path, playListener);
                    }
                }
            });
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
    }

    /**
     * Turns the seek bar on or off.
     */
    public void setSeekEnabled(boolean enabled) {
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
    }
}
