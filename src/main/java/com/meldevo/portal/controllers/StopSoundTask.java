/*
 * Handler task that stops the looping sound with the given id, or any loop for -100, through
 * internalStopSoundInLoop.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.RunnableTask;

class StopSoundTask extends RunnableTask
{
    final SoundEffectController owner;
    final int soundId;

    StopSoundTask(SoundEffectController owner, int soundId)
    {
        this.owner = owner;
        this.soundId = soundId;
    }

    @Override
    public void doRun()
    {
        this.owner.internalStopSoundInLoop(this.soundId);
    }
}
