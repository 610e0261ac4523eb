/*
 * Timer task that creates the activity's session. It catches and prints any exception so that the
 * exception cannot end the Timer's thread.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class ControlsTimerTask extends TimerTask {

    ControlsTimerTask(VideoCallActivity owner) {
        this.owner = owner;
    }

    final VideoCallActivity owner;

    @Override
    public void run() {
        try {
            owner.createSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
