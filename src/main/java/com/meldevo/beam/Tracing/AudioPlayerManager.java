package com.meldevo.beam.Tracing;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.utils.Log;

/**
 * Plays one audio file at a time. Playing another file stops the current one; pausing and
 * playing the same file again resumes where it stopped. While a file plays, its listener gets
 * the position every UPDATE_INTERVAL_MS.
 */
public class AudioPlayerManager {

    private static final String TAG = "AudioPlayerManager";
    private static final int UPDATE_INTERVAL_MS = 200;

    private static AudioPlayerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String currentPath;
    private AudioPlaybackListener currentListener;

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (currentListener != null) {
                    currentListener.onUpdate(currentPath, player.getCurrentPosition(), player.getDuration());
                }
                handler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public static synchronized AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    public synchronized boolean isPlaying(String filePath) {
        return player != null && filePath != null && filePath.equalsIgnoreCase(currentPath) && player.isPlaying();
    }

    public synchronized void play(String filePath, AudioPlaybackListener listener) {
        if (player != null && filePath != null && filePath.equalsIgnoreCase(currentPath)) {
            // The same file again: resume it.
            currentListener = listener;
            player.start();
            startedPlaying();
            return;
        }
        stop();
        currentPath = filePath;
        currentListener = listener;
        try {
            player = new MediaPlayer();
            player.setDataSource(filePath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    finished(mp);
                }
            });
            player.prepare();
            player.start();
            startedPlaying();
        } catch (Exception e) {
            Log.log(TAG, " play: failed for ", filePath, ": ", e.getMessage());
            release();
        }
    }

    public synchronized void pause(String filePath, AudioPlaybackListener listener) {
        if (isPlaying(filePath)) {
            player.pause();
            handler.removeCallbacks(updateTask);
            if (listener != null) {
                listener.onPause(filePath);
            }
        }
    }

    /**
     * Stops and releases the current file, telling its listener the play has finished.
     */
    public synchronized void stop() {
        if (player != null) {
            int time = player.getCurrentPosition();
            String path = currentPath;
            AudioPlaybackListener listener = currentListener;
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            release();
            if (listener != null) {
                listener.onFinishedPlay(path, time);
            }
        }
    }

    private void startedPlaying() {
        if (currentListener != null) {
            currentListener.onStart(currentPath);
        }
        handler.removeCallbacks(updateTask);
        handler.post(updateTask);
    }

    private synchronized void finished(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        int time = mp.getDuration();
        String path = currentPath;
        AudioPlaybackListener listener = currentListener;
        release();
        if (listener != null) {
            listener.onFinishedPlay(path, time);
        }
    }

    private void release() {
        handler.removeCallbacks(updateTask);
        if (player != null) {
            player.release();
        }
        player = null;
        currentPath = null;
        currentListener = null;
    }
}
