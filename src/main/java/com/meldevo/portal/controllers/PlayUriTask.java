/*
 * Handler task that starts a ringtone URI looping on the controller's shared media player.
 */
package com.meldevo.portal.controllers;

import android.net.Uri;

import com.meldevo.utils.RunnableTask;

class PlayUriTask extends RunnableTask
{
    final SoundEffectController owner;
    final Uri uri;

    PlayUriTask(SoundEffectController owner, Uri uri)
    {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void doRun()
    {
        this.owner.internalPlaySoundLoopUri(this.uri);
    }
}
