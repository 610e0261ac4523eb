/*
 * Handler task carrying a sound index and a stream type. When run, it starts that resource sound
 * looping through internalPlaySoundInLoop on the handler's thread.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.RunnableTask;

class PlaySoundStreamTask extends RunnableTask
{
    final SoundEffectController owner;
    final int soundId;
    final int streamType;

    PlaySoundStreamTask(SoundEffectController owner, int soundId, int audioStream)
    {
        this.owner = owner;
        this.soundId = soundId;
        this.streamType = audioStream;
    }

    @Override
    public void doRun()
    {
        this.owner.internalPlaySoundInLoop(this.soundId, this.streamType);
    }
}
