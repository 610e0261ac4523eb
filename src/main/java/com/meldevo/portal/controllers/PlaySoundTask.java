/*
 * Handler task that plays one non-looping resource sound. speakerOn selects the music stream when
 * true and the voice call stream when false.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.RunnableTask;

class PlaySoundTask extends RunnableTask
{
    final SoundEffectController owner;
    final int soundId;
    final boolean speakerOn;

    PlaySoundTask(SoundEffectController owner, int soundId, boolean speakerOn)
    {
        this.owner = owner;
        this.soundId = soundId;
        this.speakerOn = speakerOn;
    }

    @Override
    public void doRun()
    {
        this.owner.internalPlaySound(this.soundId, this.speakerOn);
    }
}
