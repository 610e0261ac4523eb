/*
 * Plays one sound from a URI without blocking. The constructor sets the source and stream and
 * starts asynchronous preparation, onPrepared starts playback and onCompletion releases the
 * player. An IOException from setDataSource reaches the caller before any listener is attached.
 */
package com.meldevo.portal.controllers;

import android.media.MediaPlayer;
import android.net.Uri;

import com.meldevo.utils.Log;

import java.io.IOException;

class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
    final SoundEffectController owner;

    private MediaPlayer player;
    private final Uri uri;

    public SoundPlayer(SoundEffectController owner, final Uri soundURI, int audioStreamType) throws IOException
    {
        this.owner = owner;
        Log.logToSinks("SoundEffectController: SoundPlayer: soundURI=", soundURI, ", audioStreamType=", audioStreamType);
        this.uri = soundURI;

        this.player = new MediaPlayer();
        this.player.setDataSource(ActivityTracker.getContext(), this.uri);
        this.player.setAudioStreamType(audioStreamType);

        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);

        // prepareAsync returns at once, and playback begins when onPrepared fires.
        this.player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        this.player.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        //do any cleanup
        this.player.release();
        this.player = null;
    }
}
