package com.meldevo.beam.Tracing;

/**
 * Told by AudioPlayerManager how the playback of one file goes; filePath names the file each
 * callback is about.
 */
public interface AudioPlaybackListener {
    void onStart(String filePath);

    void onPause(String filePath);

    void onUpdate(String filePath, int currentPosition, int totalTimeInMillis);

    void onFinishedPlay(String filePath, int timeAudio);
}
